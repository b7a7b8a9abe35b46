/*
 * Asks the server to grant an incentive coupon for an activity id and a type, sent as the act_id
 * and type query parameters. It reads the returned status and the updated live-length, diamond and
 * coupon counts into one Result. onRawResultContent stores that Result and returns 1, or returns 2
 * for an empty body or a reply with no "data" object.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnchorGetCouponMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int getStatus;
        public int liveLength;
        public int diamondSum;
        public int currentCoupon;
    }
    private String actId;
    private int type;

    public AnchorGetCouponMessage(String actId, int type, AsyncActionCallback callback) {
        super(true);
        this.actId = actId;
        this.type = type;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/AnchorsIncentive/getCoupon";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        // The int is turned into text by string concatenation, so type 3 is sent as "3".
        params.put("type", type + "");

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
            // Each field defaults to 0 when its key is absent, so a bare "data": {} still yields a
            // Result and returns 1.
            ret.getStatus = dataObject.optInt("getStatus", 0);
            ret.liveLength = dataObject.optInt("liveLength", 0);
            ret.diamondSum = dataObject.optInt("diamondSum", 0);
            ret.currentCoupon = dataObject.optInt("currentCoupon", 0);
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
