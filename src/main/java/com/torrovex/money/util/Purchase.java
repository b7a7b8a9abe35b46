package com.torrovex.money.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: the product, the store's transaction id and token, the developer payload,
 * and the signed purchase data with its signature.
 */
public class Purchase {

    public String itemType;
    public String productId;
    public String transactionId;
    public String token;
    public String developerPayload;
    public String signedData;
    public String signature;

    /**
     * Reads the purchase data the store signed ("orderId", "productId", "purchaseToken",
     * "developerPayload").
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.signedData = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject object = new JSONObject(jsonPurchaseInfo);
        this.transactionId = object.optString("orderId");
        this.productId = object.optString("productId");
        this.token = object.optString("token", object.optString("purchaseToken"));
        this.developerPayload = object.optString("developerPayload");
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + this.itemType + "):" + this.signedData;
    }
}
