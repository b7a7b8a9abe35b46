/*
 * A feedback bridge object. It answers getJSIVersion the same way as the common interface and adds
 * feedbackByType, which calls the client's openFeedback with the stored activity and the type id
 * and title sent by the page. Any other function name falls through to the base dispatcher.
 */
package com.cmcm.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.notification.ActivityActLocal;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvatraJSInterfaceFeedback extends CalvatraJSInterfaceBase {
    private ActivityActLocal activity;

    public CalvatraJSInterfaceFeedback(WebView webView, ActivityActLocal activity) {
        super(webView);
        this.activity = activity;
    }

    @Override
    public final void sendJsiVersion(int callbackId) {
        invokeJsCallback(callbackId, "{\"jsi_version\" : 2}");
    }

    @Override
    public final void dispatchFunction(String functionName, final JSONObject params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        // A missing or null fbTypeId becomes 0 and a missing title stays null. openFeedback is
        // still called in those cases, and also when a field fails to parse.
        if (functionName.equals("feedbackByType")) {
            if (null != params) {
                int fbTypeId = 0;
                String fbTypeTitle = null;
                try {
                    if (!params.isNull("fbTypeId")) {
                        fbTypeId = params.getInt("fbTypeId");
                    }
                    if (!params.isNull("fbTypeTitle")) {
                        fbTypeTitle = params.getString("fbTypeTitle");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CalvaTraClient.getInstance().liveInterface.openFeedback(activity, fbTypeId, fbTypeTitle);
            }
            return;
        }

        super.dispatchFunction(functionName, params);
    }

    /**
     * The name to use when registering this object on a WebView.
     */
    public static String getInterfaceName() {
        return "jsi_feedback";
    }
}
