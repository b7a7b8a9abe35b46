/*
 * Loads a daily spending-task activity for an activity id and a target user id, sent as act_id and
 * tuid. It builds a Result with banners, a countdown, a displayed value, an introduction and a
 * list of tasks, and each task carries its own gift list. onRawResultContent walks the JSON "data"
 * object from the top down: the banner array, four required scalars, then the task array with a
 * nested gift array for each task. Any missing required key or array throws, so the whole reply is
 * rejected with 2 rather than partly filled.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.DailyConsumerGiftBean;
import com.cmcm.market.bean.DailyConsumerTaskItem;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyConsumerInfoMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    /**
     * banners, castList and each task's giftList stay null when the matching JSON array is empty.
     */
    public static class Result {
        public List<ActivityBannerItem> banners;
        public long leftTime = 0l;
        public boolean leftTimeShow;  //0 不显示排行倒计时，1显示活动倒计时
        public long value = 0l;  //流水显示值,-1：未开始，显示"--"
        public String introduce;
        public List<DailyConsumerTaskItem> castList;
    }
    private String actId;
    private String tuid;

    public DailyConsumerInfoMessage(AsyncActionCallback callback, String actId, String tuid) {
        super(true);
        this.actId = actId;
        this.tuid = tuid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/dailyMission/info";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("tuid", tuid);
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
            // An absent "banner_list" throws and fails the parse. An empty one leaves banners
            // null.
            JSONArray bannerArray = dataObject.getJSONArray("banner_list");
            if (bannerArray != null && bannerArray.length() != 0) {
                List<ActivityBannerItem> bannersList = new ArrayList<>();
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject objective = bannerArray.getJSONObject(i);
                    ActivityBannerItem item = new ActivityBannerItem();
                    item.bannerTitle = objective.optString("img");
                    item.bannerUrl = objective.optString("h5");
                    bannersList.add(item);
                }
                ret.banners = bannersList;
            }
            // These four reads use get rather than opt, so each key must be present with a
            // convertible value, or the method returns 2.
            ret.leftTime = dataObject.getLong("left_time");
            // Only the integer 1 sets leftTimeShow; 0 or any other number gives false.
            ret.leftTimeShow = dataObject.getInt("left_time_show") == 1;
            ret.value = dataObject.getLong("value");
            ret.introduce = dataObject.getString("introduce");
            JSONArray taskArray = dataObject.getJSONArray("cast_list");
            if (taskArray != null && taskArray.length() != 0) {
                List<DailyConsumerTaskItem> taskList = new ArrayList<>();
                for (int i = 0; i < taskArray.length(); i++) {
                    DailyConsumerTaskItem item = new DailyConsumerTaskItem();
                    JSONObject findData = taskArray.getJSONObject(i);
                    item.taskName = findData.optString("id");
                    item.taskProgress = findData.optInt("limit");
                    item.taskTarget = findData.optInt("type");
                    // A task counts as completed only when "used" is exactly 1. An absent key
                    // reads as 0, which gives false.
                    item.taskCompleted = findData.optInt("used") == 1;
                    // Every task must carry a "gift_list" key. One task without it makes the whole
                    // reply fail, even if earlier tasks parsed.
                    JSONArray giftArray = findData.getJSONArray("gift_list");
                    if (giftArray != null && giftArray.length() != 0) {
                        List<DailyConsumerGiftBean> gitfList = new ArrayList<>();
                        for (int j = 0; j < giftArray.length(); j++) {
                            JSONObject giftData = giftArray.getJSONObject(j);
                            DailyConsumerGiftBean bean = new DailyConsumerGiftBean();
                            bean.giftName = giftData.optString("img");
                            bean.giftId = giftData.optInt("count");
                            bean.giftCount = giftData.optInt("type");
                            bean.giftIconUrl = giftData.optString("desc");
                            bean.giftPrice = giftData.optInt("price");
                            gitfList.add(bean);
                        }
                        item.giftList = gitfList;
                    }
                    taskList.add(item);
                }
                // Tasks keep the order of "cast_list". For example, two tasks with three gifts and
                // zero gifts give a castList of size 2, where the second task's giftList is null.
                ret.castList = taskList;
            }
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
