package com.cmcm.market.fragment;

/**
 * Plain data holder for an announcement entry; every field starts at null or zero.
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
}
