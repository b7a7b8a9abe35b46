/*
 * Requests the bonus task gift list from /gift/redpkt_task_lists with the vid and a fixed ptver of
 * 8. It parses the reply into a Result holding the gifts, bs_gold and countryCode.
 * onRawResultContent returns 2 for empty or malformed content and 1 after setResultObject.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.money.util.Gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBonusGiftListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/redpkt_task_lists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> list = new HashMap<>();
        list.put("vid", vid);
        list.put("ptver", "8");
        return list;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * getJSONArray throws when data is missing or is not an array, so that case also returns 2 and
     * sets no result.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            Result result = new Result();
            result.gifts = new ArrayList<>();
            result.bsGold = 0;
            JSONObject res = new JSONObject(content);
            // bs_gold defaults to 0, and a missing countryCode becomes an empty string through
            // optString.
            result.bsGold = res.optInt("bs_gold", 0);
            result.countryCode = res.optString("countryCode");
            JSONArray data = res.getJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject gift = data.getJSONObject(i);
                    // Items that Gift.fromJson turns into null are skipped, so gifts can hold
                    // fewer entries than data.
                    IGiftComBo giftComBo = Gift.fromJson(gift);
                    if (giftComBo != null) {
                        result.gifts.add(giftComBo);
                    }
                }
            }
            setResultObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }

    protected QueryBonusGiftListMessage() {
        super(false);
    }

    public static class Result {
        public ArrayList<IGiftComBo> gifts;
        public int bsGold = 0;
        public String countryCode;
    }
}
