/*
 * Requests a halloween gift send of a given animation type for a video, and reads back gold
 * balances and remaining life. videoid and animateType go out as GET parameters, with no POST
 * body. onRawResultContent stores a Result and returns 1 when the body has a "data" object, and
 * returns 2 for an empty body or malformed JSON.
 */
package com.cmcm.game.halloween;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftByTypeMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private int animateType;

    protected SendGiftByTypeMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        StringBuilder url = new StringBuilder();
        url.append(ServerAddressUtils.getApiBaseUrl())
                .append("/halloween/sendGiftByType");
        return url.toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        // The key here is lowercase "videoid", while the info request uses "videoId".
        params.put("videoid", videoId);
        // The int becomes text through string concatenation, so 3 is sent as "3".
        params.put("animateType", "" + animateType);
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject obj = new JSONObject(content);
            JSONObject dataObj = obj.getJSONObject("data");
            Result result;
            if (dataObj == null) {
                result = null;
            } else {
                result = new Result();
                // This status is the one nested inside "data"; the top-level status field is never
                // read, so any reply carrying a data object returns 1.
                result.status = dataObj.optInt("status");
                result.preGold = dataObj.optInt("pre_gold");
                result.remainGold = dataObj.optInt("remain_gold");
                result.leftLife = dataObj.optInt("leftLife");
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
        public int status = 0;
        public int preGold;
        public int remainGold;
        public int leftLife;
    }
}
