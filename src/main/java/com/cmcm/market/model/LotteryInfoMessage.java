/*
 * Fetches the current lottery's configuration and parses it into one Result. The Result holds the
 * activity id, a description, two draw options that each have a chance and a value, and the list
 * of prizes. The request carries empty query parameters. onRawResultContent reads the optional
 * sections only when their keys exist, and parseAwardList turns the prize array into AwardInfo
 * objects, dropping any without an award id.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.livestar.LuckyView;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖剧接口
 */
public class LotteryInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * The initializers are the values kept when "drawCount" is absent or has fewer than two
     * entries.
     */
    public static class Result {
        public int firstChance = 1;
        public int firstValue = 10;
        public int secondChance = 10;
        public int secondValue = 90;
        public String actId;
        public String drawDescription;
        public ArrayList<LuckyView.AwardInfo> prizeList;
    }

    public LotteryInfoMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/comdrawv2/drawinfo";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        // A fresh empty map, so the request carries no query parameters.
        return params;
    }

    /**
     * Returns null only for a null array. Otherwise it returns a list, possibly empty, of the
     * elements that parsed with a non-empty award_id.
     */
    private static ArrayList<LuckyView.AwardInfo> parseAwardList(JSONArray awardListArray) throws JSONException {
        ArrayList<LuckyView.AwardInfo> resultPrizeList = null;
        if (null != awardListArray) {
            resultPrizeList = new ArrayList<LuckyView.AwardInfo>();
            for (int i=0; i<awardListArray.length(); i++) {
                JSONObject awardObject = awardListArray.getJSONObject(i);
                if (null == awardObject) {
                    continue;
                }

                LuckyView.AwardInfo awardInfo = new LuckyView.AwardInfo();

                awardInfo.prizeId = awardObject.optString("award_id");  // 奖项id
                awardInfo.prizeName = awardObject.optString("name");
                awardInfo.awardCount = awardObject.optInt("price");
                awardInfo.prizeIcon = awardObject.optString("img");
                awardInfo.awardType = awardObject.optInt("type");


                // optString gives "" for a missing award_id, so such an entry is built but never
                // added. For example, three prizes where one lacks the key yield a list of two.
                if (!TextUtils.isEmpty(awardInfo.prizeId)) {
                    resultPrizeList.add(awardInfo);
                }
            }
        }

        return resultPrizeList;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            Result ret = new Result();
            ret.drawDescription = dataObject.optString("drawDescription");
            ret.actId = dataObject.optString("act_id");
            // The has checks make "drawCount" and "prizeList" optional. Leaving either out keeps
            // the Result defaults instead of failing the parse.
            if (dataObject.has("drawCount")) {
                JSONArray drawArray = dataObject.getJSONArray("drawCount");
                // Only the first two entries are read, and each missing key falls back on its own.
                // For example, [{"chance":5},{"value":80}] gives firstChance 5, firstValue 10,
                // secondChance 10 and secondValue 80.
                if (drawArray != null && drawArray.length() >= 2) {
                    ret.firstChance = drawArray.getJSONObject(0).optInt("chance", 1);
                    ret.firstValue = drawArray.getJSONObject(0).optInt("value", 10);
                    ret.secondChance = drawArray.getJSONObject(1).optInt("chance", 10);
                    ret.secondValue = drawArray.getJSONObject(1).optInt("value", 90);
                }
            }
            if (dataObject.has("prizeList")) {
                ret.prizeList = parseAwardList(dataObject.getJSONArray("prizeList"));
            }
            setResultObject(ret);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
