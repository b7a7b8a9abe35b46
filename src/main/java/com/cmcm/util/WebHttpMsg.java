package com.cmcm.util;

import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpMsg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request a web page asks the app to make for it (url, method and parameters from
 * the page's JSON); the response text goes back through the callback.
 */
public class WebHttpMsg extends HttpMsg {
    public String rawRequest;
    public String baseUrl;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    private AsyncActionCallback callback;

    public void setCallback(AsyncActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /** "post" (any case) is POST, anything else GET. */
    public static Method parseMethod(String method) {
        return "post".equalsIgnoreCase(method) ? Method.POST : Method.GET;
    }

    private String query() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        String q = builder.build().getEncodedQuery();
        return q == null ? "" : q;
    }

    /** GET carries the parameters in the url, POST in the body. */
    @Override
    public boolean beforeRequestStart() throws Exception {
        String base = baseUrl == null ? "" : baseUrl;
        String q = query();
        if (getMethod() == Method.POST) {
            setUrl(base);
            setReqTextData(q);
        } else {
            setUrl(TextUtils.isEmpty(q) ? base : base + (base.contains("?") ? "&" : "?") + q);
        }
        return super.beforeRequestStart();
    }

    private void deliver(int code, Object result) {
        if (callback != null) {
            callback.onResult(code, result);
        }
    }

    /** Passes a 2xx response text on as result 1, anything else as result 2. */
    public static class WebHttpMsgListener extends AbstractHttpMsgListener {
        private final WebHttpMsg msg;

        public WebHttpMsgListener(WebHttpMsg msg) {
            this.msg = msg;
        }

        @Override
        public void onResponse(int code, HashMap<String, String> headers, int length, String response) {
            if (code >= 200 && code < 300) {
                msg.deliver(1, response);
            } else {
                msg.deliver(2, response);
            }
        }

        @Override
        public void onError(Exception e) {
            msg.deliver(2, null);
        }

        @Override
        public void onTimeout(Exception e) {
            msg.deliver(2, null);
        }
    }
}
