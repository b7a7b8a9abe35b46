/*
 * A common bridge object that setupWebView installs on each view it prepares. It extends the base
 * dispatcher with callback bookkeeping, language-file loading, event reporting and query-parameter
 * retrieval. dispatchFunction checks its own function names first and passes any other name to the
 * base, which answers getJSIVersion through sendJsiVersion. Per-instance state sits in two
 * concurrent maps that are touched from bridge threads. Results reach the page as javascript:
 * calls posted to the main thread.
 */
package com.cmcm.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cm.kinfoc.BaseTracerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvatraJSInterfaceCommon extends CalvatraJSInterfaceBase {

    public interface IJS2AndroidCallback {

    }

    /**
     * Keyed by the integer handle that the page sends; unregisterCallbackFunction removes entries
     * by that handle.
     */
    private ConcurrentHashMap<Integer, IJS2AndroidCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Serialized whole as a JSON object and returned by getQueryDataParams.
     */
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();

    public CalvatraJSInterfaceCommon(WebView webView) {
        super(webView);
    }

    @Override
    public final void sendJsiVersion(int callbackId) {
        // Reports bridge version 2 to the page over the shared callback path.
        invokeJsCallback(callbackId, "{\"jsi_version\" : 2}");
    }

    /**
     * Turns {tableName, info} into one tracer report. Each non-empty key of info is copied as a
     * string field, then report() sends it. A missing or empty tableName skips reporting, while a
     * missing info still reports the table with no fields.
     */
    private static void reportEvent(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        String reportTable = null;
        JSONObject jsonReportInfo = null;
        try {
            if (!jsonObject.isNull("tableName")) {
                reportTable = (String) jsonObject.get("tableName");
            }
            if (!jsonObject.isNull("info")) {
                jsonReportInfo = (JSONObject) jsonObject.get("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(reportTable)) {
            return;
        }

        BaseTracerImpl t = new BaseTracerImpl(reportTable);
        if (null != jsonReportInfo && jsonReportInfo.length() > 0) {
            Iterator keys = jsonReportInfo.keys();
            // next() is called before hasNext() is checked; this works only because the length() >
            // 0 test guarantees at least one key.
            for (;;) {
                String key = (String) keys.next();
                if (!TextUtils.isEmpty(key)) {
                    String value = null;
                    try {
                        // getString turns numbers and booleans into text, so a value of 5 is
                        // reported as "5".
                        value = jsonReportInfo.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (null != value)
                        t.putString(key, value);
                }

                if (!keys.hasNext()) {
                    break;
                }
            }
        }
        t.report();
    }

    @Override
    public final void dispatchFunction(String functionName, final JSONObject params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        // A missing or null handle stays 0 and is ignored; removing a handle that is not in the
        // map has no effect.
        if (functionName.equals("unregisterCallbackFunction")) {
            if (null != params) {
                int cbHandle = 0;
                try {
                    if (!params.isNull("handle")) {
                        cbHandle = ((Number) params.get("handle")).intValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (0 == cbHandle) {
                    return;
                }
                callbacks.remove(cbHandle);
            }
            return;
        }

        if (functionName.equals("callCallbackFunction")) {
            if (null != params) {
                int cbHandle = 0;
                Object paramValue = null;
                try {
                    if (!params.isNull("handle")) {
                        cbHandle = ((Number) params.get("handle")).intValue();
                    }
                    if (!params.isNull("params")) {
                        paramValue = params.get("params");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (0 == cbHandle) {
                    return;
                }
                IJS2AndroidCallback cb = callbacks.get(cbHandle);
            }
            return;
        }

        if (functionName.equals("log")) {
            if (null != params) {
                Object info = null;
                try {
                    if (!params.isNull("info")) {
                        info = params.get("info");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Reads i18n/<lang>.json under <web cache>/<webFolder> and passes its contents to the page
        // callback. If webFolder or lang is missing, or the path resolves outside those
        // directories, the call ends with no reply.
        if (functionName.equals("loadLangData")) {
            if (null != params) {
                String webFolder = null;
                String lang = null;
                int cbHandle = 0;
                try {
                    if (!params.isNull("webFolder")) {
                        webFolder = (String) params.get("webFolder");
                    }
                    if (!params.isNull("lang")) {
                        lang = (String) params.get("lang");
                    }
                    if (!params.isNull("cbHandle")) {
                        cbHandle = ((Number) params.get("cbHandle")).intValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(webFolder) || TextUtils.isEmpty(lang)) {
                    assert (false);
                    return;
                }

                InputStreamReader inputStreamReader = null;
                try {
                    File webCacheDir = CalvatraJSInterfaceUtil.getWebCacheDir();
                    File webFolderDir = new File(webCacheDir, webFolder);
                    File langFile = new File(webFolderDir, "i18n/" + lang + ".json");
                    // Both checks compare canonical paths, so a webFolder or lang such as "../x"
                    // that climbs out of the cache or out of the web folder leaves the reader
                    // null, and the request is dropped.
                    if (isInsideDir(webCacheDir, webFolderDir) && isInsideDir(webFolderDir, langFile)) {
                        inputStreamReader = new InputStreamReader(
                                new FileInputStream(langFile),
                                Charset.forName("UTF-8"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (null == inputStreamReader) {
                    assert (false);
                    return;
                }

                // readLine strips line terminators and the lines are joined with nothing between
                // them, so "a\nb" becomes "ab". The file's JSON must therefore stay valid once
                // line breaks are removed.
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                try {
                    while ((line = bufferedReader.readLine()) != null)
                        stringBuilder.append(line);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    bufferedReader.close();
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String value = stringBuilder.toString();

                // The file text becomes the callback argument, so handle 4 and {"ok":"Yes"} give
                // callCallbackFunction(4, {"ok":"Yes"}). Unlike invokeJsCallback, this path does
                // not skip handle 0.
                final String jsCall = String.format("javascript: cmc.jsCBUtil.callCallbackFunction(%d, %s);" +
                        "cmc.jsCBUtil.unregisterCallbackFunction(%d);", cbHandle, value.replaceAll("[\\r\\n]", ""), cbHandle);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public final void run() {
                        webView.loadUrl(jsCall);
                    }
                });
            }
            return;
        }

        // params goes straight to reportEvent, which returns early on null.
        if (functionName.equals("report")) {
            reportEvent(params);
            return;
        }

        if (functionName.equals("getQueryDataParams")) {
            if (null != params) {
                int cbHandle = 0;
                try {
                    if (!params.isNull("cbHandle")) {
                        cbHandle = ((Number) params.get("cbHandle")).intValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A handle of 0 makes invokeJsCallback do nothing. Otherwise the current map is
                // sent, which is {} when it is empty.
                invokeJsCallback(cbHandle, new JSONObject(queryParams).toString());
            }
            return;
        }

        // Names not matched above fall through to the base, which handles getJSIVersion and
        // ignores everything else.
        super.dispatchFunction(functionName, params);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the directory path
     * plus a trailing separator. Dir /c/web with file /c/web2/a fails because /c/web2/a does not
     * start with /c/web/. The directory itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * The name under which page JavaScript reaches this object, for example window.jsi_common.
     */
    public static String getInterfaceName() {
        return "jsi_common";
    }
}
