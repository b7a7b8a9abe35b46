/*
 * A base bridge object exposed to page JavaScript. Its single entry point parses a JSON message of
 * the form {function, params} and routes it through dispatchFunction, which subclasses override
 * and fall back to. The base handles only getJSIVersion and leaves the reply to the abstract
 * sendJsiVersion. Replies go through invokeJsCallback, which builds a javascript: URL and posts
 * loadUrl to the main thread, because bridge methods are called on a WebView background thread.
 */
package com.cmcm.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CalvatraJSInterfaceBase {

    protected WebView webView;

    public CalvatraJSInterfaceBase(WebView webView) {
        this.webView = webView;
    }

    public abstract void sendJsiVersion(int callbackId);

    /**
     * The call ends silently in any of these cases: malformed JSON, an empty object, a missing or
     * non-string function, or a params value that is present but is not an object.
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void callDeviceJSInterfaceFunction(String jsonInfo) {
        if (null == jsonInfo) {
            return;
        }
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (null == jsonObject || jsonObject.length() <= 0) {
            return;
        }
        Object functionObject = null;
        try {
            functionObject = jsonObject.get("function");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == functionObject) {
            return;
        }
        if (!(functionObject instanceof String)) {
            return;
        }
        final String functionName = (String) functionObject;
        Object paramsObject = null;
        try {
            paramsObject = jsonObject.get("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // params may be absent, in which case null is passed on, but it may not have another type;
        // for example {"function":"log","params":5} is dropped.
        if (null != paramsObject && (!(paramsObject instanceof JSONObject))) {
            return;
        }
        dispatchFunction(functionName, (JSONObject) paramsObject);
    }

    public void dispatchFunction(String functionName, final JSONObject params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        if (functionName.equals("getJSIVersion")) {
            if (null != params) {
                int cbHandle = 0;
                try {
                    if (!params.isNull("cbHandle")) {
                        // Any JSON number is accepted, and intValue truncates, so 3.7 becomes 3. A
                        // missing or null cbHandle stays 0.
                        cbHandle = ((Number) params.get("cbHandle")).intValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is called even when the handle is 0. In the subclasses shown, which forward
                // to invokeJsCallback, a handle of 0 produces no script call.
                sendJsiVersion(cbHandle);
            }
            return;
        }
    }

    /**
     * A handle of 0 means no callback. The value is inserted raw, so it must already be a valid
     * JavaScript expression: handle 7 with {"a":1} yields callCallbackFunction(7, {"a":1})
     * followed by unregisterCallbackFunction(7).
     */
    protected final void invokeJsCallback(int cbHandle, String value) {
        if (0 == cbHandle) {
            return;
        }

        final String jsCall = String.format("javascript: cmc.jsCBUtil.callCallbackFunction(%d, %s);" +
                "cmc.jsCBUtil.unregisterCallbackFunction(%d);", cbHandle, value, cbHandle);
        // WebView.loadUrl must run on the main thread, so the script is posted to the main Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                webView.loadUrl(jsCall);
            }
        });
    }




}
