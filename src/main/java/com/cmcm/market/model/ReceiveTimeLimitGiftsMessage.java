/*
 * Claims a time-limited gift package by gift id and activity id, sent as the id and act_id query
 * parameters, and reads the reply's status and gold into one Result. It returns 1 after storing
 * the Result, and 2 on an empty body or a parse failure.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 限时领取礼包
 */
public class ReceiveTimeLimitGiftsMessage extends SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int status;
        public int gold;
    }
    private String giftId;
    private String actId;

    /**
     * The argument order is gift id, then activity id. Swapped arguments would send each value
     * under the other key.
     */
    public ReceiveTimeLimitGiftsMessage(AsyncActionCallback callback, String giftId, String actId) {
        super(true);
        this.giftId = giftId;
        this.actId = actId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/mall/buyPackage";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("id", giftId);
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
        Result result = new Result();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Both fields default to 0 when their keys are absent.
            result.status = dataObject.optInt("status");
            result.gold = dataObject.optInt("gold");
            setResultObject(result);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

}
