/*
 * Plain data holder for one gift's id, price, name, icon, limit and remaining counts.
 */
package com.cmcm.market.bean;

/**
 * Describe: 限时礼物
 */
public class TimeLimitGiftBean {

    public int giftId;
    public int giftPrice;
    public String giftName;
    public String giftIconUrl;
    public int limitCount;
    public int remainCount;
}
