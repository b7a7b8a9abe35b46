package com.cmcm.market.fragment;

/**
 * Plain data holder for an announcement entry (a lottery or plate win: who won which gift); every
 * field starts at null or zero.
 */
public class AnnounceInfo
{

    public AnnounceInfo()
    {
    }

    public String title;
    public int type;
    public String url;
    public int state;
    public int times;
    public int sort;
    public String detail;
    public String nickname;
    public int level;
    public String giftName;
    public int giftCount;
    public int price;
    public int num;
    public String giftImg;
}
