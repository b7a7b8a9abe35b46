/*
 * Drops a click as rapid if it comes within 800 ms of the last accepted click, using one static
 * timestamp shared by every caller.
 */
package com.cmcm.dynamic.presenter.util;

/**
 * 点击工具
 */

public class ClickUtil {
    private static long lastClickTime;

    public static boolean isRapidClick() {
        long lastTm = System.currentTimeMillis();
        if (lastTm - lastClickTime < 800) {
            return true;
        }
        lastClickTime = lastTm;
        return false;
    }
}
