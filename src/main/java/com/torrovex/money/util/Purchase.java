package com.torrovex.money.util;

/**
 * A store purchase: the product, the store's transaction id and token, the developer payload,
 * and the signed purchase data with its signature.
 */
public class Purchase {

    public String productId;
    public String transactionId;
    public String token;
    public String developerPayload;
    public String signedData;
    public String signature;
}
