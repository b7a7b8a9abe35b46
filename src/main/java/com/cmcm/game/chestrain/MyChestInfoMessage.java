/*
 * Requests the user's chest-rain info for one activity id as a GET to the API base URL plus
 * /chestrain/myinfo, with actid as the only query parameter. The response's data.coupons is
 * wrapped in a Result and passed to the callback set in the constructor; ChestRainManager's
 * ResultCallback reads it as the coupon count.
 */
package com.cmcm.game.chestrain;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChestInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String actId;

    public MyChestInfoMessage(String actId, AsyncActionCallback callback) {
        super(false);
        this.actId = actId;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    /**
     * 获取base的url
     */
    @Override
    public String getBaseUrl() {

        return ServerAddressUtils.getApiBaseUrl() + "/chestrain/myinfo";
    }

    /**
     * 获取get方式的参数
     */
    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("actid", actId);
        return map;
    }

    // Returns 1 on success, 2 on an empty or unparsable response
    @Override
    public int onRawResultContent(String resultValue) {

        if (TextUtils.isEmpty(resultValue))
            return 2;

        try {
            // getJSONObject throws when data is missing or is not an object, so such a response
            // ends in the catch and returns 2. coupons becomes -1 when data has no such field.
            JSONObject jSONObject = new JSONObject(resultValue).getJSONObject("data");
            Result result;
            if (jSONObject == null) {
                result = null;
            } else {
                result = new Result();
                result.coupons = jSONObject.optInt("coupons", -1);
            }
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * 获取Post方式的参数
     */
    @Override
    public String getPostTextParam() {
        // There is no POST body; actid travels only in the query string.
        return null;
    }

    public static class Result {
        public int coupons;
    }

}
