/*
 * Queries halloween event state for a video and a user through the GET parameters videoId and
 * tuid, and parses the "data" object into ghost and gift counters. No POST body is sent.
 * onRawResultContent returns 1 after storing a Result, or 2 for an empty body or a JSONException.
 * The constructor is protected, so instances come only from this package or from subclasses.
 */
package com.cmcm.game.halloween;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HalloweenGameMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String tuid;

    protected HalloweenGameMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        StringBuilder url = new StringBuilder();
        url.append(ServerAddressUtils.getApiBaseUrl())
                .append("/halloween/info");
        return url.toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        // Both values go into the query map as they are, so a null field is put in as null.
        params.put("videoId", videoId);
        params.put("tuid", tuid);
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject obj = new JSONObject(content);
            // getJSONObject throws a JSONException when "data" is missing or is not an object, and
            // that lands in the catch and yields 2.
            JSONObject dataObj = obj.getJSONObject("data");
            Result result;
            if (dataObj == null) {
                result = null;
            } else {
                result = new Result();
                // hasGhost is true for any nonzero value, not only 1, and false when the field is
                // absent.
                result.hasGhost = dataObj.optInt("hasGhost") != 0;
                // Each absent numeric field becomes 0 through optInt.
                result.leftTime = dataObj.optInt("leftTime");
                result.curLife = dataObj.optInt("curLife");
                result.animateType = dataObj.optInt("animateType");
                result.giftSentCnt = dataObj.optInt("giftSentCnt");
                result.totalGhostLife = dataObj.optInt("totalGhostLife");
                result.drawCount = dataObj.optInt("drawCount");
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

    @Override
    public String getPostTextParam() {
        return null;
    }

    public static class Result {
        public boolean hasGhost;
        public int leftTime;
        public int curLife;
        public int animateType;
        public int giftSentCnt;
        public int totalGhostLife;
        public int drawCount;
    }
}
