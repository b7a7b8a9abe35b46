/*
 * Builds a request to the API base URL plus the excita index path, with the user and video ids as
 * query parameters, no POST text and a null result callback. The raw response is parsed into a
 * JSONObject that is stored as the result object, and the return code signals whether the parse
 * succeeded.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstGiftMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    private String videoId;

    public FirstGiftMessage(String userId, String videoId) {
        super(false);
        this.userId = userId;
        this.videoId = videoId;
        setCallback(null);
        build();
    }

    @Override
    public String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerAddressUtils.getApiBaseUrl());
        sb.append("/excita/index");
        return sb.toString();
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", this.userId);
        hashMap.put("videoid", this.videoId);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String content) {
        int i;
        JSONObject jSONObject;
        if (!TextUtils.isEmpty(content)) {
            try {
                jSONObject = new JSONObject(content);
                i = 1;
            } catch (JSONException e) {
                jSONObject = null;
                i = 2;
            }
        } else {
            jSONObject = null;
            i = 2;
        }
        setResultObject(jSONObject);
        return i;
    }
}
