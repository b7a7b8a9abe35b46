package com.cmcm.market.bean;

/**
 * Plain data holder for one activity banner, read field by field with no validation.
 */
public class ActivityBannerItem {
    // banner url
    public String bannerUrl;
    // banner title
    public String bannerTitle;

}
