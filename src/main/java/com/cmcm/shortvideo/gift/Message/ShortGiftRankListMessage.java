/*
 * Requests one page of the gift ranking for a user id and parses it into a RankListResult. The
 * constructor stores fid and page, registers the callback and calls build(). The page size is
 * fixed at 20. A status-200 reply fills the list, total and next and returns 1; anything else
 * returns 2, and both paths store a result object first.
 */
package com.cmcm.shortvideo.gift.Message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.shortvideo.gift.ShortGiftRankBean;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortGiftRankListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String fid;
    private int page = 1;

    public ShortGiftRankListMessage(String id, int page, AsyncActionCallback callback) {
        super(true);
        this.fid = id;
        this.page = page;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/videoGift/getGiftRankingList";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map map = new HashMap();
        map.put("fid", fid);
        // The page goes out as decimal text, for example page 3 as "3", while pagesize is always
        // "20".
        map.put("page", "" + page);
        map.put("pagesize", "20");
        return map;
    }

    @Override
    public int onRawResultContent(String content) {
        RankListResult result = new RankListResult();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.getInt("status");
                if (status == 200) {
                    JSONObject dataObj = json.optJSONObject("data");
                    result.list = parseRankList(dataObj.optJSONArray("list"));
                    // total and next are 0 when absent, since optInt supplies that default.
                    result.total = dataObj.optInt("total");
                    result.next = dataObj.optInt("next");
                    setResultObject(result);
                    return 1;
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(result);
        return 2;
    }

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped.
     */
    private static List<ShortGiftRankBean> parseRankList(JSONArray array) {
        List<ShortGiftRankBean> listBack = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ShortGiftRankBean bean = new ShortGiftRankBean();
                bean.level = obj.optString("level");
                bean.uid = obj.optString("uid");
                bean.nickname = obj.optString("nickname");
                bean.face = obj.optString("face");
                bean.sex = obj.optString("sex");
                bean.isVerified = obj.optString("is_verified");
                // The four gift counters come from the nested gift_info object; any key missing
                // inside it reads as 0.
                bean.star = obj.optJSONObject("gift_info").optInt("star");
                bean.gold = obj.optJSONObject("gift_info").optInt("gold");
                bean.goldCount = obj.optJSONObject("gift_info").optInt("gold_count");
                bean.starCount = obj.optJSONObject("gift_info").optInt("star_count");
                // last_addtime is read as a long and is 0 when absent.
                bean.lastAddTime = obj.optLong("last_addtime");
                listBack.add(bean);
            }
        }
        return listBack;
    }

    /**
     * RankListResult is a non-static inner class, so each instance is tied to the message that
     * created it in onRawResultContent.
     */
    public class RankListResult {
        public List<ShortGiftRankBean> list; //榜单列表
        public int total;  //总人数
        public int next;  //下一页
    }

}
