/*
 * Public mutable fields only, with no methods; unset fields keep Java's defaults of zero or null.
 */
package com.cmcm.user.BO;

public class TopPayHistoryBo {

    public int time;
    public int coins;
    public int rank;
    public int count;
    public String avatar;
    public String name;
    public String description;
    public String countryUrl;
    public int style;
    public int isStealth;
    public int rewardType;
}
