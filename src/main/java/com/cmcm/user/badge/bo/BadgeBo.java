package com.cmcm.user.badge.bo;

import org.json.JSONObject;

/**
 * One badge of the badge wall: its id and name, the icons for an obtained and a locked badge, how
 * to get it, the seconds left (a string, "0" or empty for none), and whether it is obtained and
 * worn (1 yes, 0 no).
 */
public class BadgeBo {
    public String id;
    public String name;
    public String iconUrl;
    public String lockedIconUrl;
    public String description;
    public String getWays;
    public String leftTime;
    public int obtained;
    public int wearing;

    public static BadgeBo fromJson(JSONObject json) {
        BadgeBo bo = new BadgeBo();
        bo.id = json.optString("badgeid");
        bo.name = json.optString("name");
        bo.iconUrl = json.optString("badge_url");
        bo.lockedIconUrl = json.optString("gray_url");
        bo.description = json.optString("desc");
        bo.getWays = json.optString("get_ways");
        bo.leftTime = json.optString("left_time");
        bo.obtained = json.optInt("obtained");
        bo.wearing = json.optInt("wearing");
        return bo;
    }
}
