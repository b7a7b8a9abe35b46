package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places an order for a product before the store purchase starts; on success the callback gets
 * the server's OrderID (product, transaction id, order id) with code 1, otherwise code 2.
 */
public class PlaceOrderMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String productId;

    public PlaceOrderMessage(String productId, AsyncActionCallback callback) {
        super(true);
        this.productId = productId;
        setCallback(callback);
        setNeedCheckStatus(false);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/pay/order";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return "product_id=" + productId;
    }

    @Override
    public int onRawResultContent(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            if (jsonObject.optInt("status") != 200) {
                return 2;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return 2;
            }
            setResultObject(OrderID.create(data.optString("product_id", productId), data.optString("transaction_id"),
                    data.optString("order_id")));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
