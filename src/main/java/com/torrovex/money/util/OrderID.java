package com.torrovex.money.util;

/**
 * A store order as the server knows it: the product, the store's transaction (or client) id and
 * the server's order id.
 */
public class OrderID {

    public String productId;
    public String transactionId;
    public String orderId;

    public static OrderID create(String productId, String transactionId, String orderId) {
        OrderID id = new OrderID();
        id.productId = productId;
        id.transactionId = transactionId;
        id.orderId = orderId;
        return id;
    }
}
