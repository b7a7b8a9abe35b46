/*
 * Fetches the gift catalogue for one video from the /gift/lists endpoint and turns the JSON reply
 * into a Result holding the gifts, the user's diamond balance, a country code and tab settings.
 * The vid field and a fixed ptver value go out as query parameters, and there is no request body.
 * onRawResultContent stores the Result through setResultObject and returns 1, or returns 2 on an
 * empty body or any JSON error.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 礼物列表
 * 输入参数    vid
 * 后台接口  /gift/lists
 */
public class QueryAreaGiftListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        /**
         * 可购买的礼物列表
         * */
        public List<Gift> gifts;
        /**
         * 当前用户的钻石数量
         * */
        public int bsGold = 0;
        // 国家Code
        public String countryCode;
        // 默认tab
        public int defaultTab;
        /**
         * Null, not an empty list, when the reply has no tab_seq array or the array is empty, so
         * readers must null-check it.
         */
        public List<Integer> tabSeq;
    }

    private String vid;
    protected QueryAreaGiftListMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/lists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        map.put("ptver", "17");
        return map;
    }

    @Override
    public String getPostTextParam() {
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
            ret.bsGold = jsonobj.optInt("bs_gold", 0);
            ret.countryCode = jsonobj.optString("countryCode");
            ret.defaultTab = jsonobj.optInt("default_tab");
            ret.tabSeq = parseTabSeq(jsonobj);
            // getJSONArray throws when "data" is missing or is not an array, so the whole call
            // ends in 2 even though bs_gold and the tab fields were already read.
            JSONArray dataArray = jsonobj.getJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // getJSONObject throws on any element that is not an object, which fails the
                    // whole reply; gifts that fromJson returns as null are skipped.
                    Gift gift = Gift.fromJson(dataArray.getJSONObject(i));
                    // 动画类型为9000的礼物不存入
                    if (gift != null && gift.animationType != 9000) {
                        ret.gifts.add(gift);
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

    // 获取Tab显示列表数据
    private static List<Integer> parseTabSeq(JSONObject o) {
        JSONArray jsonArray = o.optJSONArray("tab_seq");
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<Integer> seqList = new ArrayList<Integer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optInt yields 0 for elements that are not numbers, so [1,"x",3] becomes [1,0,3].
            seqList.add(jsonArray.optInt(i));
        }
        return seqList;
    }
}
