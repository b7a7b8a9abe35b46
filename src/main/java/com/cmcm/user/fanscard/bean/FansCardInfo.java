/*
 * Plain data holder for one fan card's id, name, level and fan count.
 */
package com.cmcm.user.fanscard.bean;

public class FansCardInfo {

    public String cardId;
    public String cardName;
    // 粉丝卡级别
    public int level;
    public int fansCount;

    public static class CardStatus {
    }
}
