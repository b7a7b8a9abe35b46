package com.alterel.base.crash.util.system;

/**
 * Product ids that the crash reports carry (ConflictCommons.setProductId).
 */
public class ProductId {
    public static final String OU = "OU";
}
