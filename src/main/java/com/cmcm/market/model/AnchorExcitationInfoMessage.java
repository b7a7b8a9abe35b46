/*
 * Fetches an anchor incentive activity's details for an activity id and a template id, and maps
 * the JSON "data" object into one Result. That Result holds banners, coupon and live-time figures,
 * an introduction text and reward items. The ids are stored by the constructor and sent as the
 * act_id and template_id query parameters. onRawResultContent returns 1 after setResultObject, and
 * 2 when the body is empty or any required key fails to parse.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.AnchorRewardItem;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorExcitationInfoMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    /**
     * Both lists stay null when their JSON arrays are empty. The numeric fields fall back to the
     * defaults given in onRawResultContent.
     */
    public static class Result {
        public List<ActivityBannerItem> topBanners;
        public String activeCoupon;
        public String couponName;
        public int livePrepareTime;
        public int liveMax;   //每日可播时间
        public int liveLength;  //已播时间
        public int diamondPre;  //时长转化
        public int diamondSum;  //可领取礼物钻石
        public int currentCoupon;  //已获得优惠券数量
        public String introduce;  //活动介绍
        public List<AnchorRewardItem> rewardItems;
    }
    private String actId;
    private String templateId;

    /**
     * The ids are assigned before build() is called, and getGetTextParam reads them from these
     * fields.
     */
    public AnchorExcitationInfoMessage(String actId, String templateId, AsyncActionCallback callback) {
        super(true);
        this.actId = actId;
        this.templateId = templateId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/AnchorsIncentive/liveActive";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("template_id", templateId);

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
        Result ret = new Result();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            // getJSONArray throws when "topImg_list" is absent, which sends the whole parse to the
            // catch and returns 2. An empty array only leaves topBanners null.
            JSONArray topBannerItemArray = dataObject.getJSONArray("topImg_list");
            if (topBannerItemArray != null && topBannerItemArray.length() != 0) {
                List<ActivityBannerItem> bannersList = new ArrayList<>();
                for (int i = 0; i < topBannerItemArray.length(); i++) {
                    JSONObject objective = topBannerItemArray.getJSONObject(i);
                    ActivityBannerItem item = new ActivityBannerItem();
                    item.bannerTitle = objective.optString("image");
                    item.bannerUrl = objective.optString("h5");
                    bannersList.add(item);
                }
                ret.topBanners = bannersList;
            }
            ret.activeCoupon = dataObject.optString("activeCoupon");
            ret.couponName = dataObject.optString("couponName");
            // Absent keys take the fallback values given here. For example, a reply with neither
            // "liveTiemPre" nor "liveMax" yields livePrepareTime 1800 and liveMax 6.
            ret.livePrepareTime = dataObject.optInt("liveTiemPre", 1800);
            ret.liveMax = dataObject.optInt("liveMax", 6);
            ret.liveLength = dataObject.optInt("liveLength", 0);
            ret.diamondPre = dataObject.optInt("diamondPre", 50);
            ret.diamondSum = dataObject.optInt("diamondSum", 0);
            ret.currentCoupon = dataObject.optInt("currentCoupon", 0);
            // Unlike the opt reads above, getString makes "introduce" required: without it the
            // parse fails and the method returns 2.
            ret.introduce = dataObject.getString("introduce");

            // "item_list" is required in the same way. Each of its elements becomes one
            // AnchorRewardItem in array order, and an element with no "status" key gets
            // rewardValue 1.
            JSONArray rewardItemArray = dataObject.getJSONArray("item_list");
            if (rewardItemArray != null && rewardItemArray.length() != 0) {
                List<AnchorRewardItem> gitfList = new ArrayList<>();
                for (int i = 0; i < rewardItemArray.length(); i++) {
                    AnchorRewardItem item = new AnchorRewardItem();
                    JSONObject findData = rewardItemArray.getJSONObject(i);
                    item.rewardTitle = findData.optString("id");
                    item.rewardIconUrl = findData.optString("name");
                    item.rewardDescription = findData.optString("img");
                    item.rewardCount = findData.optInt("type");
                    item.rewardType = findData.optInt("wastage");
                    item.rewardStatus = findData.optInt("reward");
                    item.rewardValue = findData.optInt("status", 1);
                    gitfList.add(item);
                }
                ret.rewardItems = gitfList;
            }
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
