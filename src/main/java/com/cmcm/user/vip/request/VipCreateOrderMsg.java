/*
 * Asks the subscribe create endpoint to create a subscription order for productId, sending type
 * and product_id as GET parameters with no body. When the reply's code is 0, Order.parse parses
 * the raw JSON a second time, the parsed Order is stored as the result, and 1 is returned. Any
 * other code, or a JSON error, gives 2.
 */
package com.cmcm.user.vip.request;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCreateOrderMsg extends SessionManager.BaseSessionHttpMsg2 {

    private String productId;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/subscribe/create";
    }

    @Override
    public Map<String, String> getGetTextParam() {

        Map<String, String> map = new HashMap<>();
        map.put("type", "21");
        map.put("product_id", productId);
        return map;

    }

    @Override
    public int onRawResultContent(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            // optInt reads a missing code key as 0, so a reply without it counts as success.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                setResultObject(Order.parse(s));
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    protected VipCreateOrderMsg() {
        super(false);
    }

    public static class Order {
        String orderId;
        String productId;

        /**
         * getJSONObject throws when data is absent or is not an object. The catch then returns an
         * Order with null fields instead of failing.
         */
        public static Order parse(String s) {
            Order order = new Order();

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                order.orderId = dataJsonObj.optString("order_id");
                order.productId = dataJsonObj.optString("product_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return order;
        }
    }
}
