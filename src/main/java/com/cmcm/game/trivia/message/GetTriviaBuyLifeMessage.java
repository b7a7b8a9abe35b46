/*
 * Posts a signed request to buy a trivia life, carrying the channel given to the constructor. On
 * success it reads the balance from the reply into a Result that becomes the result object. The
 * constructor stores the channel before build(), so the POST body can include it.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买生命
 */

public class GetTriviaBuyLifeMessage extends SessionManager.BaseSessionHttpMsg2 {


    /**
     * Holds the balance from the reply's data object. It is set as the result object only when the
     * status is 200 and data is present.
     */
    public static class Result {
        public double balance;
    }

    private int channel;
    public GetTriviaBuyLifeMessage(int channel, AsyncActionCallback callback) {
        super(true);
        this.channel = channel;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()
                + "/liveGameTrivia/buyUserLife";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pro_id", "1");
        map.put("money_unit", "1");
        // The channel is sent as its decimal string; for example, 3 becomes "3".
        map.put("channel", channel + "");
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject root = new JSONObject(content);
            int status = root.optInt("status");
            if (status == 200) {
                JSONObject data = root.optJSONObject("data");
                if(data != null){
                    Result result = new Result();
                    // optDouble gives NaN when balance is missing or not numeric.
                    result.balance = data.optDouble("balance");
                    this.setResultObject(result);
                }
                return 1;
            } else if (status == 888) {
                return 4;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached for any status other than 200 or 888, and after a JSON parse error.
        return 2;
    }
}
