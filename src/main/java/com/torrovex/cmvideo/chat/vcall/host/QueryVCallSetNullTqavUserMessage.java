/*
 * HTTP request that sends a video id as the vid query parameter to the SetNullTqavUser endpoint
 * and counts any JSON-object reply as success. vid is assigned before the callback is attached and
 * build() is called.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryVCallSetNullTqavUserMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;

    public QueryVCallSetNullTqavUserMessage(String vid, AsyncActionCallback callback) {
        super(false);
        this.vid = vid;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/SetNullTqavUser";
    }

    @Override
    public String getPostTextParam() {
        // There is no POST body; the only parameter travels in getGetTextParam.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        return params;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // Empty or null content returns 2 without storing a result object.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        Result resultObject;
        try {
            resultObject = new Result();
            // The reply is parsed only to check that it is a JSON object; nothing is read from it,
            // and a parse failure returns 2.
            JSONObject jsonObject = new JSONObject(rawContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        // On success an empty Result is stored and 1 is returned.
        setResultObject(resultObject);
        return 1;
    }

    public static class Result {

    }
}
