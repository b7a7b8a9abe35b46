/*
 * Reports a completed purchase to the payment callback endpoint and reads back gold amounts. The
 * constructor stores the purchase and order ids, attaches the callback and then calls build. The
 * query always carries type=151. The form body carries the signed data, the signature, and the
 * order, transaction and product ids. onRawResultContent returns 1 and sets a Result when the data
 * object holds the required fields, and returns 2 otherwise.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderMessage extends SessionManager.BaseSessionHttpMsg2 {

    private Purchase purchase;
    private OrderID orderId;

    public ConfirmOrderMessage(Purchase purchase, OrderID orderId, AsyncActionCallback callback) {
        super(true);
        this.purchase = purchase;
        this.orderId = orderId;
        this.setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/pay/paymentCallback";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "151");
        return map;
    }

    @Override
    public String getPostTextParam() {
        // signedData is Base64-encoded and then URL-encoded. The signature is only URL-encoded.
        // The order, transaction and product ids are appended without encoding.
        String signed_data = "signed_data=" + URLEncoder.encode(Base64.encode(purchase.signedData.getBytes()));
        String signature = "&signature=" + URLEncoder.encode(purchase.signature);
        String order_id = "&order_id=" + orderId.orderId;
        String transaction_id = "&transaction_id=" + orderId.transactionId;
        String product_id = "&product_id=" + purchase.productId;
        return signed_data + signature + order_id + transaction_id + product_id;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        // The code stays 2 unless parsing succeeds completely, including a missing or malformed
        // data object, which getJSONObject reports by throwing.
        int errorCode = 2;
        try {
            JSONObject base = new JSONObject(content);
            JSONObject data = base.getJSONObject("data");
            Result result = parseResult(data);
            if (result != null) {
                errorCode = 1;
                setResultObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    private static Result parseResult(JSONObject data) {
        try {
            Result result = new Result();
            result.productId = data.getString("product_id");
            result.totalGold = data.getInt("total_gold");
            result.incrementGold = data.getInt("increment_gold");
            // pre_gold is optional and becomes 0 when absent. A missing product_id, total_gold or
            // increment_gold makes parseResult return null, which leads to code 2.
            result.preGold = data.optInt("pre_gold");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Result {
        public String productId;
        public int totalGold;
        public int incrementGold;
        public int preGold;
    }
}
