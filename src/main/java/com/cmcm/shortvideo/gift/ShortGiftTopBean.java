package com.cmcm.shortvideo.gift;

/**
 * A user of a short video's gift top list (or the sender of a gift), fields as the server sends
 * them.
 */
public class ShortGiftTopBean {
    public String uid = "";
    public String nickname = "";
    public String face = "";
    public String sex = "";
    public String level = "";
    public String isVerified = "";
    public String rank = "";
    public String cost = "";
}
