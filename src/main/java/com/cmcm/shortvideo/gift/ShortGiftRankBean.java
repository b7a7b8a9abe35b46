package com.cmcm.shortvideo.gift;

/**
 * A user of a short video's gift rank list: the stars and coins they gave and when they last gave.
 */
public class ShortGiftRankBean {
    public String uid = "";
    public String nickname = "";
    public String face = "";
    public String sex = "";
    public String level = "";
    public String isVerified = "";
    public int star;
    public int gold;
    public int starCount;
    public int goldCount;
    public long lastAddTime;
}
