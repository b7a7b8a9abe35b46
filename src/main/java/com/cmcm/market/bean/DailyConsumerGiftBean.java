/*
 * Plain data holder for one gift: its id, count, price, name and icon URL.
 */
package com.cmcm.market.bean;

/**
 * Describe: 每日消费任务对应的可领取的礼物
 */
public class DailyConsumerGiftBean {
    public int giftId;
    public int giftCount;
    public int giftPrice;
    public String giftName;
    public String giftIconUrl;
}
