/*
 * Requests coin task completion entries for a user and video as a GET call and parses the JSON
 * reply. onRawResultContent returns 1 after storing a Result built from the "data" object's "list"
 * array. It returns 2 for an empty body, a missing "data" object or malformed JSON.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusCompletionStatusMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        /**
         * Null when the reply has no "list" array; empty when the array has no entries.
         */
        public ArrayList<BonusCompletionStatus> list;
    }

    public static class BonusCompletionStatus {
        public int taskType;
        public String gift;

        public String uid;
        public String uname;
        public String face;
        public int gender;
        public int level;
        public int count;
        public int verified;
    }

    private String uid;
    private String videoId;
    @Override
    public int onRawResultContent(String result) {
        if(TextUtils.isEmpty(result)) {
            return 2;
        }
        try {
            JSONObject rawJson = new JSONObject(result);
            // getJSONObject throws when "data" is absent, which the catch below turns into result
            // code 2.
            JSONObject data = rawJson.getJSONObject("data");
            Result resultReal = parseResult(data);
            // parseResult returns null only for null input, so reaching this check with parsed
            // data yields code 1.
            if(resultReal != null) {
                setResultObject(resultReal);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject data) {
        if(data == null) {
            return null;
        }
        Result ret = new Result();
        JSONArray arr = data.optJSONArray("list");
        if(arr != null) {
            ret.list = new ArrayList<>();
            for(int i = 0; i < arr.length(); i++) {
                // Entries that are not JSON objects are skipped rather than added as nulls.
                JSONObject obj = arr.optJSONObject(i);
                BonusCompletionStatus status = null;
                if(obj != null) {
                    status = new BonusCompletionStatus();
                    // opt getters fill missing keys with 0 or the empty string, so a partial entry
                    // still yields a status object.
                    status.taskType = obj.optInt("task_type");
                    status.gift = obj.optString("gift");
                    status.uid = obj.optString("uid");
                    status.uname = obj.optString("uname");
                    status.face = obj.optString("face");
                    status.gender = obj.optInt("gender");
                    status.level = obj.optInt("level");
                    // The count comes from the "cnt" key.
                    status.count = obj.optInt("cnt");
                    status.verified = obj.optInt("verified");
                }
                if(status != null) {
                    ret.list.add(status);
                }
            }
        }
        return ret;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid",uid);
        hashMap.put("vid",videoId);
        // page is private and never assigned in this class, so the value sent is "0".
        hashMap.put("page",""+page);
        return hashMap;
    }

    @Override
    public String getPostTextParam() {
        // No text body is supplied; the request parameters travel through getGetTextParam.
        return null;
    }

    private int page;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/getCoinTaskCompletion";
    }

    protected BonusCompletionStatusMessage() {
        super(false);
    }

    protected BonusCompletionStatusMessage(String uid, String videoId) {
        super(false);
        this.uid = uid;
        this.videoId = videoId;
    }
}
