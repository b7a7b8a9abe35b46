/*
 * Holds a product's id, type, price, title and description together with its JSON text, under a
 * key supplied by the caller. One constructor parses a JSON string; the other copies the fields
 * from a Play Billing SkuDetails.
 */
package com.torrovex.money.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String productKey;

    String productId;

    String type;

    String price;

    String title;

    String description;

    String json;

    /**
     * Throws JSONException on malformed JSON, while keys that are absent become "" through
     * optString.
     */
    public SkuDetails(String productKey, String json) throws JSONException {
        this.productKey = productKey;
        this.json = json;
        JSONObject jsonObject = new JSONObject(this.json);
        this.productId = jsonObject.optString("productId");
        this.type = jsonObject.optString("type");
        this.price = jsonObject.optString("price");
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
    }

    public SkuDetails(String productKey, com.android.billingclient.api.SkuDetails skuDetails) {
        this.productKey = productKey;
        this.json = skuDetails.toString();
        if (json != null && json.length() > 0) {
            // 去掉可能存在json外的多余字符
            int startIndex = this.json.indexOf('{');
            if (startIndex >= 0) {
                this.json = this.json.substring(startIndex);
            }
        }
        this.productId = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.price = skuDetails.getPrice();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
    }

    @Override
    public String toString() {
        // Prefixes the stored JSON text with a fixed label.
        return "SkuDetails:" + json;
    }

}
