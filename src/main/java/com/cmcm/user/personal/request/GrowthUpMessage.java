/*
 * Requests growth-up data for a target user and anchor level from /growth/getGrowthUp and reduces
 * "data" to gold, level and level name. The shown constructor only calls the base constructor.
 * Setting tuid and anchorLevel, registering a callback and calling build() are left to subclasses.
 */
package com.cmcm.user.personal.request;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthUpMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int anchorLevel;
    private String tuid;

    public static class Result {
        public int gold;
        public int level;
        public String levelName;
    }

    protected GrowthUpMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/growth/getGrowthUp";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> hashMap = new HashMap();
        hashMap.put("tuid", this.tuid);
        // anchorLevel is turned into text, so an unset level is sent as "0"; an unset tuid is
        // stored as null.
        hashMap.put("anchor_level", "" + this.anchorLevel);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        if (TextUtils.isEmpty(response)) {
            return 2;
        }
        try {
            // getJSONObject throws if "data" is missing, and the catch then falls through to
            // return 2.
            JSONObject dataJson = new JSONObject(response).getJSONObject("data");
            Result result = null;
            if (dataJson != null) {
                result = new Result();
                // Missing keys give gold 0, level 0 and an empty level name through the opt*
                // defaults.
                result.gold = dataJson.optInt("gold");
                result.levelName = dataJson.optString("level_name");
                result.level = dataJson.optInt("level");
            }
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
