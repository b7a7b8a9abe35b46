/*
 * Builds a GET request to the beamAccess endpoint with the user id and video id as query
 * parameters, and parses the reply's data object into a Result saying whether access is enabled.
 * The parsed Result is handed over through setResultObject, and the return code separates success
 * from failure.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVcallAccessMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String userId;
    private String vid;

    /**
     * build() runs last, after the fields, callback and batching flag are in place.
     */
    public CheckVcallAccessMessage(String userId, String vid, AsyncActionCallback asyncActionCallback) {
        super(false);
        this.userId = userId;
        this.vid = vid;
        setCallback(asyncActionCallback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/beamAccess";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> result = new HashMap<>();
        result.put("userid", userId);
        result.put("vid", vid);
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Fields end up 0 or false for absent keys, as optInt returns 0 when a key is missing.
     */
    public static class Result {
        public int enable;
        public int reason;
        public int limitLevel;
        public boolean isTalkMode;
    }

    /**
     * Returns 1 on success and 2 when the body is empty, is not JSON or has no "data" object.
     */
    @Override
    public int onRawResultContent(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject obj = new JSONObject(s);
                JSONObject data = obj.getJSONObject("data");
                Result res = new Result();
                res.enable = data.optInt("enable");
                res.reason = data.optInt("reason");
                res.limitLevel = data.optInt("limitlevel");
                // Only the exact value 1 counts as talk mode; a missing key or any other number
                // gives false.
                res.isTalkMode = data.optInt("istalkmode") == 1;

                setResultObject(res);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
