/*
 * Sends a mall purchase for a product type, id and quantity, and maps the JSON "data" object of
 * the reply into one Result of ten integer fields. The three integers are stored by the
 * constructor, converted to text in getGetTextParam and sent as productType, productId and
 * productNum. onRawResultContent stores the Result and returns 1, or returns 2 on an empty body or
 * a reply with no "data" object.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuyMallProductMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int id;
        public int reserve;
        public int expiration;
        public int gold;
        public int oldGold;
        public int productType;
        public int limits;
        public int myLimit;
        public int status;
        public int curValue;
    }
    private int productType;
    private int productId;
    private int productNum;

    /**
     * Unlike most messages here, the callback comes first in the argument list. The three numbers
     * are assigned before build() runs.
     */
    public BuyMallProductMessage(AsyncActionCallback callback, int productType, int productId,
                                 int productNum) {
        super(true);
        this.productType = productType;
        this.productId = productId;
        this.productNum = productNum;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/mall/buyProduct";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productType", String.valueOf(productType));
        params.put("productId", String.valueOf(productId));
        // String.valueOf turns each int into its decimal text, so productNum 2 becomes "2".
        params.put("productNum", String.valueOf(productNum));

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
            // None of the optInt calls here gives an explicit default, so an absent key gives 0.
            // The old price is read from the snake-case key "old_gold", while the other keys are
            // camel case.
            ret.id = dataObject.optInt("id");
            ret.reserve = dataObject.optInt("reserve");
            ret.expiration = dataObject.optInt("expiration");
            ret.gold = dataObject.optInt("gold");
            ret.oldGold = dataObject.optInt("old_gold");
            ret.productType = dataObject.optInt("productType");
            ret.limits = dataObject.optInt("limits");
            ret.myLimit = dataObject.optInt("myLimit");
            ret.status = dataObject.optInt("status");
            ret.curValue = dataObject.optInt("curValue");
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
