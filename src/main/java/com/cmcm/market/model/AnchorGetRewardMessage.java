/*
 * Submits an incentive gift exchange for an activity id and a reward id, passed as the act_id and
 * id query parameters, and reads the reply's status, coupon count and id into one Result.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnchorGetRewardMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int getStatus;
        public int currentCoupon;
        public String id;
    }
    private String actId;
    private String rewardId;

    /**
     * Both ids are held in fields before build() is called, because getGetTextParam reads them
     * from there.
     */
    public AnchorGetRewardMessage(String actId, String rewardId, AsyncActionCallback callback) {
        super(true);
        this.actId = actId;
        this.rewardId = rewardId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/AnchorsIncentive/exchangeGift";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("id", rewardId);

        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // An empty or null body yields 2 with no result set.
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        Result ret = new Result();
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing "data" object throws into the catch and returns 2. Inside it, an absent
            // "getStatus" or "currentCoupon" gives 0, and an absent "id" gives an empty string.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            ret.getStatus = dataObject.optInt("getStatus", 0);
            ret.currentCoupon = dataObject.optInt("currentCoupon", 0);
            ret.id = dataObject.optString("id");
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
