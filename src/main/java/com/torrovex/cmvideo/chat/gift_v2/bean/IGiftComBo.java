package com.torrovex.cmvideo.chat.gift_v2.bean;

/**
 * A gift as the gift panels and the send path see it, whether from the old gift list or the v2 one.
 */
public interface IGiftComBo {

    String getId();

    String getGoldString();

    String getName2();

    String getImageUrl();

    int getAnimationType();

    int getLevelRequired();

    boolean isLocked2();

    boolean isLocked5();

    boolean isLocked3();

    boolean isLocked4();

    boolean isFinanTypeTarget();

    boolean isLocked10();

    int getType();

    boolean isBagGift();
}
