package com.torrovex.money.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the owned purchases that a store query returned, keyed by product id.
 */
public class Inventory {

    public Map<String, SkuDetails> skuMap = new HashMap<>();
    public Map<String, Purchase> purchaseMap = new HashMap<>();

    public void addSkuDetails(SkuDetails details) {
        this.skuMap.put(details.productId, details);
    }
}
