/*
 * Sends a gift to a recipient in a video by posting to /gift/send and maps the reply to a Result.
 * The form body combines gift id, order stamp, count, watch source, an optional idscore and
 * targetInfo's vid, uid and giftType payload. Top-level statuses 50004, 50008, 50009 and 50010
 * become Result status 3 to 6 without reading data. Otherwise data.status maps 1 to 1, 0 to 2 and
 * any other value to 0. getPostTextParam and parseResult both dereference targetInfo and its
 * giftType.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpendGiftMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {

        /**
         * 0 other, 1 success, 2 when data.status is 0, 3 to 6 for the four top-level codes checked
         * in onRawResultContent.
         */
        public int status = 0;

        public int preGold;

        public int remainGold;

        /**
         * -1 whenever data.status is not 1.
         */
        public int curLife;

        /**
         * Holds the giftType payload, the same value posted as trans.
         */
        public String transId = "";
    }

    private String giftId;

    private String orderStamp;

    private int giftCount;

    private int watchSource;

    private String idScore;

    private SendGiftTargetInfo targetInfo;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/send";
    }

    @Override
    public String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        sb.append("videoid=" + this.targetInfo.vid);
        sb.append("&gid=" + giftId);
        sb.append("&orderstamp=" + orderStamp);
        sb.append("&giftcount=" + giftCount);
        sb.append("&watchsource=" + watchSource);
        // idscore is sent only when non-empty, so null and "" are both left out.
        if (!TextUtils.isEmpty(idScore)) {
            sb.append("&idscore=" + idScore);
        }

        sb.append("&rid=" + this.targetInfo.uid);

        // parseResult copies this same payload into Result.transId.
        String transId = targetInfo.giftType.payload;
        sb.append("&trans=" + transId);

        return sb.toString();
    }

    @Override
    public int onRawResultContent(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            // A missing top-level status throws and the call returns 2.
            int status = jsonObject.getInt("status");
            // Each special code returns before data is read, so these Results keep the defaults:
            // balances 0, curLife 0 and transId "".
            if (status == 50004) {
                Result result = new Result();
                result.status = 3;
                setResultObject(result);
                return 1;
            }
            if (status == 50008) {
                Result result = new Result();
                result.status = 4;
                setResultObject(result);
                return 1;
            }

            if (status == 50009) {
                Result result = new Result();
                result.status = 5;
                setResultObject(result);
                return 1;
            }

            if (status == 50010) {
                Result result = new Result();
                result.status = 6;
                setResultObject(result);
                return 1;
            }

            JSONObject obj = jsonObject.getJSONObject("data");
            Result result = parseResult(obj);
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private Result parseResult(JSONObject json) {
        try {
            Result result = new Result();
            result.transId = this.targetInfo.giftType.payload;
            int status = json.getInt("status");
            if (status == 1) {
                result.status = 1;
                // remain_gold and curLife are required only on success.
                result.remainGold = json.getInt("remain_gold");
                result.curLife = json.getInt("curLife");
            } else if (status == 0) {
                result.status = 2;
                result.curLife = -1;
            } else {
                result.status = 0;
                result.curLife = -1;
            }
            // pre_gold is read for every status, so if it is absent the method returns null
            // whichever branch ran, and the call returns 2.
            result.preGold = json.getInt("pre_gold");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    protected SpendGiftMessage() {
        super(false);
    }
}
