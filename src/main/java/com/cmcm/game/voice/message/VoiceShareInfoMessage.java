/*
 * Sends a share-count request for a voice item to the API's /voice/shareCount endpoint, with the
 * user, business and video ids as GET parameters, and parses the JSON reply into a Result holding
 * status, data and msg.
 */
package com.cmcm.game.voice.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceShareInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    private String businessId;
    private String videoId;

    public VoiceShareInfoMessage(String userId, String bid, String videoId, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        this.businessId = bid;
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    public static class Result {
        public int status;
        public String data;
        public String message;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/voice/shareCount";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // HashMap accepts null values, so a null id is passed on as is.
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("bid", businessId);
        params.put("vid", videoId);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 whenever the body parses as a JSON object, whatever its status field holds, so
     * callers must read Result.status; an empty body or invalid JSON returns 2 and sets no result.
     */
    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }
        try {
            JSONObject object = new JSONObject(responseString);
            Result result = new Result();
            result.status = object.optInt("status");
            result.data = object.optString("data");
            result.message = object.optString("msg");
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
