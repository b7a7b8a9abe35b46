/*
 * Fetches optional account details from the "/user/optionalInfo" endpoint with no GET parameters
 * and no POST body. The constructor sets the callback and batching before build. The response's
 * "data" object is parsed into a Result holding first-recharge and castle fields, which becomes
 * the message's result object. The method returns 2 on malformed JSON and 1 otherwise.
 */
package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOptionalMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * firstRecharge defaults to -1 and the castle fields to Java's zero, matching the fallbacks
     * used in parsing.
     */
    public static class Result {
        public int firstRecharge;
        public int firstTotalGold;
        public int castleStatus;
        public long castleLastTime;

        public Result() {
            super();
            this.firstRecharge = -1;
            this.firstTotalGold = 0;
        }
    }

    public UserOptionalMessage(AsyncActionCallback callback) {
        super(false);
        this.setCallback(callback);
        this.setCanBatch(true);
        // build runs last, after the callback and batching flag are already set.
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return new StringBuilder().append(ServerAddressUtils.getApiBaseUrl()).append("/user/optionalInfo").toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return new HashMap<String, String>();
    }

    @Override
    public int onRawResultContent(String content) {
        try {
            // A missing or non-object "data" makes getJSONObject throw, which leads to the return
            // of 2.
            JSONObject data = new JSONObject(content).getJSONObject("data");
            Result result = new Result();
            if (data != null) {
                // Absent keys fall back, so {"data":{}} yields firstRecharge -1 and every other
                // field 0.
                result.firstRecharge = data.optInt("firstRecharge", -1);
                result.firstTotalGold = data.optInt("firstTotalGold", 0);
                result.castleStatus = data.optInt("castleStatus", 0);
                result.castleLastTime = data.optLong("castleLastTime", 0L);
            }

            this.setResultObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
