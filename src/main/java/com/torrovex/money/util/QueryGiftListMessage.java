/*
 * Fetches the gift list from /gift/giftToList with no query parameters and no body, and parses the
 * reply into a Result of gifts and the diamond balance. onRawResultContent returns 1 with the
 * Result stored, or 2 on an empty body or any JSON error.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询gift列表
 * 
 * 后台接口 /gift/giftToList
 */
public class QueryGiftListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        /**
         * 可购买的礼物列表
         * */
        public List<Gift> gifts;
        /**
         * 当前用户的钻石数量
         * */
        public int bsGold = 0;
    }

    protected QueryGiftListMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/giftToList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String url) {
        if (TextUtils.isEmpty(url)) {
            return 2;
        }
        try {
            Result ret = new Result();
            ret.gifts = new ArrayList<Gift>();
            ret.bsGold = 0;
            JSONObject jsonobj = new JSONObject(url);
            // A missing bs_gold leaves the balance at 0.
            ret.bsGold = jsonobj.optInt("bs_gold", 0);
            // A missing or non-array data field throws here, so the call returns 2.
            JSONArray dataArray = jsonobj.getJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Every non-null gift is kept, with no filtering on animation type; a
                    // non-object element throws and fails the reply.
                    Gift g = Gift.fromJson(dataArray.getJSONObject(i));
                    if (g != null) {
                        ret.gifts.add(g);
                    }
                }
            }
            setResultObject(ret);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

}
