/*
 * Builds a request for a room's red-packet task gift list, sent with the vid and a fixed ptver of
 * 8. onRawResultContent reads the reply's data field as text, parses it again as an object, and
 * collects every dataList entry into Result.giftList. It returns 1 after setting the result, or 2
 * on empty text or a JSONException.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBonusGiftListMessageV2 extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;

    public QueryBonusGiftListMessageV2(String vid, AsyncActionCallback callback) {
        super(false);
        this.vid = vid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/giftV2/redpktTaskLists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", vid);
        map.put("ptver", "8");
        return map;
    }


    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return 2;
        }

        try {
            Result result = new Result();
            result.giftList = new ArrayList<>();

            JSONObject json = new JSONObject(jsonText);
            // A missing data field, or text that does not parse as an object, throws JSONException
            // here and gives 2.
            JSONObject data = new JSONObject(json.getString("data"));

            JSONArray giftListJson;
            result.danmakuGold = data.optInt("danmakuGold", 0);
            result.countryCode = data.optString("countryCode");
            result.area = data.optString("area");
            // dataList is required, so its absence throws and gives 2.
            giftListJson = data.getJSONArray("dataList");
            if (giftListJson != null) {
                for (int j = 0; j < giftListJson.length(); j++) {
                    // Only JSONException is caught, so other exceptions from GiftV2.fromJson leave
                    // this method instead of producing 2.
                    GiftV2 gift = GiftV2.fromJson(giftListJson.getJSONObject(j));
                    result.giftList.add(gift);
                }
            }
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    public static class Result {
        public int danmakuGold = 0;
        public String countryCode;
        public String area;
        /**
         * Typed as IGiftComBo, so the GiftV2 objects parsed above are stored through that
         * interface.
         */
        public ArrayList<IGiftComBo> giftList;
    }
}
