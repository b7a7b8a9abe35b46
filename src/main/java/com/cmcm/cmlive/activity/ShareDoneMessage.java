/*
 * Describes a request that reports a finished share of a video: it supplies the share-done address
 * under the API base URL, puts the user and video ids in a parameter map, and turns the raw reply
 * into a JSON result object. The constructor stores the ids and callback before calling build().
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDoneMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    private String videoId;

    @Override
    public int onRawResultContent(String rawText) {
        JSONObject obj = null;
        // Stays 2 when the reply is empty or not valid JSON, and the result object is then null;
        // it becomes 1 only after parsing succeeds.
        int resultCode = 2;
        if (!TextUtils.isEmpty(rawText)) {
            try {
                obj = new JSONObject(rawText);
                resultCode = 1;
            } catch (JSONException e) {
            }
        }
        setResultObject(obj);
        return resultCode;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/sharedone";
    }

    @Override
    public String getPostTextParam() {
        // No text body is supplied; the ids are passed only through getGetTextParam.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        // A null id is stored as given, since HashMap accepts null values.
        map.put("userid", this.userId);
        map.put("videoid", this.videoId);
        return map;
    }

    public ShareDoneMessage(String userId, String videoId, AsyncActionCallback callback) {
        super(false);
        this.userId = userId;
        this.videoId = videoId;
        setCallback(callback);
        build();
    }
}
