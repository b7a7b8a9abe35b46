/*
 * Fetches the lottery's global winning records for an activity id, with the page size fixed at 20,
 * and turns the JSON "data" array into a list of AnnounceInfo entries, one per element.
 * onRawResultContent creates a Result only when "data" is an array, so a reply without one returns
 * 2 with nothing stored.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.fragment.AnnounceInfo;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖剧播公告
 */
public class LotteryAnnounceMessage extends SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public ArrayList<AnnounceInfo> announceList;
    }

    private String actId;
    private int pageSize;

    public LotteryAnnounceMessage(String actId, AsyncActionCallback callback) {
        super(true);
        this.actId = actId;
        // The page size is not a constructor argument, so every request asks for 20 records.
        this.pageSize = 20;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/comdrawv2/global_record";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("pageSize", pageSize + "");
        return params;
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
        Result ret = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optJSONArray returns null instead of throwing when "data" is absent or is not an
            // array, and that leaves ret null.
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                ret = new Result();
                ret.announceList = new ArrayList<AnnounceInfo>();
                // An empty array still produces a Result with an empty list, so 1 is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (null == object) {
                        continue;
                    }

                    AnnounceInfo info = new AnnounceInfo();

                    info.nickname = object.optString("nickname");
                    info.level = object.optInt("level");
                    info.giftName = object.optString("name");  // 礼物名称
                    info.giftCount = object.optInt("value");  // 礼物个数
                    info.type = object.optInt("type");
                    info.price = object.optInt("price");

                    ret.announceList.add(info);
                }
            }
            // ret is non-null exactly when "data" was an array. For example, {"data":[]} returns 1
            // and {"data":{}} returns 2.
            if (ret != null) {
                setResultObject(ret);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
