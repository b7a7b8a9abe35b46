/*
 * Requests the purchasable commodity list from /com/listsV2 and builds a ProductInfo from the
 * reply's data object. The constructor assigns the live flag and the callback before it calls
 * build() as its last step. onRawResultContent stores the ProductInfo and returns 1, or returns 2
 * on an empty body, a JSON error or an empty list.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.util.ArrayMap;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCommoditysMessage extends SessionManager.BaseSessionHttpMsg2 {

    private boolean live = false;

    public QueryCommoditysMessage(AsyncActionCallback callback, boolean live) {
        super(false);
        this.live = live;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/com/listsV2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new ArrayMap<>();
        // The flag goes out as "1" or "0".
        params.put("live", live ? "1" : "0");
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String url) {
        if (TextUtils.isEmpty(url)) {
            return 2;
        }
        ProductInfo productInfo = new ProductInfo();
        try {
            JSONObject rootObj = new JSONObject(url);
            JSONObject data = rootObj.getJSONObject("data");
            if (data == null) {
                return 2;
            } else {
                productInfo.endAt = data.optLong("end_at");
                productInfo.alert = data.optInt("alert");
                // gold is read with getLong, so a reply without it throws and ends in 2, unlike
                // the neighbouring fields, which default to 0 or "".
                productInfo.gold = data.getLong("gold");
                productInfo.first = data.optInt("first");
                productInfo.showSpgateway = data.optInt("show_spgateway", 0);
                // Read from the root object, not from data like the other fields.
                productInfo.firstOrderExpired = rootObj.optLong("first_order_expired");
                productInfo.homeUrl = data.optString("homeurl", "");
            }
            JSONArray jsonArray = data.optJSONArray("list");
            // An absent or empty list counts as failure, and the header fields already parsed into
            // productInfo are discarded.
            if (jsonArray == null || jsonArray.length() <= 0) {
                return 2;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Commodity commodity = Commodity.fromJson(jsonArray.getJSONObject(i));
                // Null commodities from fromJson are dropped, while a non-object element throws
                // and fails the reply.
                if (commodity != null) {
                    productInfo.commodities.add(commodity);
                }
            }
            setResultObject(productInfo);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException.
        return 2;
    }

}
