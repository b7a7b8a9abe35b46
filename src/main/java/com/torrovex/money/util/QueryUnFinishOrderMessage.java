/*
 * Looks up an order by a purchase's transaction id through /pay/getOrder, sending transaction_id
 * and the current user's uid as query parameters. The constructor takes the id from the Purchase,
 * sets the callback, turns off the status check, then calls build(). A reply status of 404 stores
 * a null result; otherwise a Result with order id and status is stored when data parses. Both
 * paths return 1, and only an empty body or a JSON error returns 2.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据transaction_id查询订单
 */
public class QueryUnFinishOrderMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String transactionId;
    private Purchase purchase;

    public QueryUnFinishOrderMessage(Purchase purchase, AsyncActionCallback callback) {
        super(true);
        this.purchase = purchase;
        // The purchase is dereferenced at once, so a null Purchase throws here.
        this.transactionId = this.purchase.transactionId;
        setCallback(callback);
        setNeedCheckStatus(false);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/pay/getOrder";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("transaction_id", transactionId);
        params.put("uid", AccountManager.getInstance().getUserId());
        return params;
    }

    @Override
    public String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        // The body is an empty string rather than null.
        return sb.toString();
    }

    @Override
    public int onRawResultContent(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            // getInt throws when status is absent, which makes the call return 2.
            int status = jsonObject.getInt("status");
            if (status == 404) {
                // 表明服务端没有未完成订单
                setResultObject(null);
                return 1;
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                Result result = null;
                if (dataObj != null) {
                    result = parseOrder(dataObj);
                }
                // When data is missing or lacks order_id or status, no result is set but 1 is
                // still returned, so callers cannot assume a Result is present.
                if (result != null) {
                    setResultObject(result);
                }
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Both fields are required: getString throws when either is absent, and the method then
     * returns null.
     */
    private static Result parseOrder(JSONObject dataObj) {
        try {
            Result result = new Result();
            result.orderId = dataObj.getString("order_id");
            result.status = dataObj.getString("status");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class Result {

        public String orderId;

        public String status;

    }

}
