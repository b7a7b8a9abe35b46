/*
 * Fetches one page of coin bonus records for a user and video from the API and turns the response
 * into a Result list. The constructor stores the query values, sets the callback and then calls
 * build(), which reads the URL and parameters through getBaseUrl and getGetTextParam. All
 * parameters go in the query string, since getPostTextParam returns null. When the body arrives,
 * onRawResultContent parses its "data" object with parseResult, stores the Result through
 * setResultObject and returns 1, or returns 2 on any failure.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于分页查询红包（金币）记录。
 */
public class BonusRecordsMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String userId;
    private String videoId;
    private int page;

    /**
     * records stays null when the response "data" has no "list" array, so callers must check it
     * before iterating.
     */
    public static class Result {
        public ArrayList<BonusRecord> records;
    }

    public static class BonusRecord {
        public int coinType;
        public int coinNumber;
        public int coinLeftNumber;
        public int coinStatus;
        public String redPacketId;
        public String coinDesc;
        public String redPacketUrl;
        /**
         * Unlike the other fields this one is package-private; parseResult keeps only records
         * whose sender is non-null.
         */
        BonusTaskSender sender;
    }

    public static class BonusTaskSender {
        public String userId; // 奖励发布者用户id
        public String userName; // 奖励发布者用户名字
        public String avatarUrl;
        public int gender;
        public int level;
        public int verified;
    }

    public BonusRecordsMessage(String userId, String videoId, int page,
                                  AsyncActionCallback cb) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        this.page = page;
        setCallback(cb);

        // build() runs last because it reads the fields through the overridden getters, so they
        // and the callback must be assigned first.
        build();
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/getCoinRecords";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", userId);
        param.put("vid", videoId);
        // The page number is sent as decimal text, so page 3 becomes "3".
        param.put("page", page+"");
        return param;
    }

    @Override
    public int onRawResultContent(String stringJson) {
        // A null or empty body fails with 2 without any parsing.
        if (TextUtils.isEmpty(stringJson)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(stringJson);
            // getJSONObject throws when "data" is missing or is not an object, which lands in the
            // catch and yields 2 with no Result stored.
            JSONObject dataJson = json.getJSONObject("data");
            Result result = parseResult(dataJson);
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject dataJson) {
        if (dataJson == null) {
            return null;
        }

        Result result = new Result();

        // A missing "list" leaves records null, while an empty array gives an empty list.
        JSONArray recordArray = dataJson.optJSONArray("list");
        if (recordArray != null) {
            result.records = new ArrayList<BonusRecord>();
            for (int i = 0; i < recordArray.length(); ++i) {
                BonusRecord item = null;
                JSONObject json = recordArray.optJSONObject(i);
                if (json != null) {
                    item = new BonusRecord();
                    // The opt getters default missing numbers to 0 and missing strings to "", so
                    // partial entries still parse.
                    item.coinType = json.optInt("coin_type");
                    item.coinNumber = json.optInt("coin_number");
                    item.coinLeftNumber = json.optInt("coin_left_number");
                    item.coinStatus = json.optInt("coin_status");
                    item.redPacketId = json.optString("redpkt_id");
                    item.coinDesc = json.optString("coin_desc");
                    item.redPacketUrl = json.optString("redpkt_url");

                    BonusTaskSender sender = null;
                    JSONObject senderJson = json.optJSONObject("coin_sender");
                    if (senderJson != null) {
                        sender = new BonusTaskSender();
                        sender.userId = senderJson.optString("uid");
                        sender.userName =  senderJson.optString("uname");
                        sender.avatarUrl = senderJson.optString("face");
                        sender.gender = senderJson.optInt("gender");
                        sender.level = senderJson.optInt("level");
                        sender.verified = senderJson.optInt("verified");
                    }
                    item.sender = sender;
                }
                // Entries that are not objects, or that lack a "coin_sender" object, are dropped:
                // a list of three where one has no sender yields two records.
                if (item != null && (item.sender != null)) {
                    result.records.add(item);
                }
            }
        }
        return result;
    }
}
