/*
 * HTTP request that forwards a prepared body, signature and target url to the forwardqcloud
 * endpoint as POST parameters. The reply is expected to carry a data field holding JSON text,
 * whose code is copied into Result.code.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSendQAVMixStreamMessage extends SessionManager.BaseSessionHttpMsg2 {
    String body;
    String sign;
    String url;

    public ReSendQAVMixStreamMessage(String body, String sign, String url,
                                     AsyncActionCallback callback) {
        super(true);
        this.body = body;
        this.sign = sign;
        this.url = url;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/forwarding/forwardqcloud";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("body", body);
        params.put("sign", sign);
        params.put("url", url);
        // SignatureGen.buildPostParams turns the three fields into the POST text.
        return SignatureGen.buildPostParams(params);
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        Result resultObject = new Result();
        try {
            // The Java literal is the regex \\n, which matches a backslash followed by n, so each
            // such two-character sequence is removed before parsing; e.g. the text a\nb becomes
            // ab.
            rawContent = rawContent.replaceAll("\\\\n", "");
            JSONObject dataJSONObject = new JSONObject(rawContent);
            // optString returns an empty string when data is absent, which then fails to parse as
            // an object and goes to the catch.
            String s = dataJSONObject.optString("data");
            JSONObject jsonObject = new JSONObject(s);
            if (s != null) {
                // code becomes 0 when the inner object has no code field, unlike the -1 left after
                // a failure.
                resultObject.code = jsonObject.optInt("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the Result is still stored with code -1 before 2 is returned, so
            // any non-empty reply leaves a Result behind.
            setResultObject(resultObject);
            return 2;
        }
        setResultObject(resultObject);
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public static class Result {
        public int code = -1;
    }
}
