/*
 * Builds BannerItemData from a feed item or a game operation, next to enums that name jump types
 * and jump sources.
 */
package com.cmcm.live.utils;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.operation.GameOperationBo;

public class GotoStaticUtil
{

    public enum TYPE
    {
        INNER,
        OUTER,
        ERROR
    }

    public enum SOURCE
    {
        BANNER,
        SPLASH,
        LETTER,
        OPERATION,
        WEB_LINK,
        NOTIFICATION,
        FB_DEEPLINK
    }

    /**
     * Copies country, province, topic and musicName into img, url, type and order, and gives the
     * other fields fixed values; a null feed yields a default BannerItemData.
     */
    public static BannerItemData fromFeed(FeedBO bo){
        BannerItemData data = new BannerItemData();
        if(bo != null){
            data.id = "";
            data.title = "";
            data.img = bo.country;
            data.url = bo.province;
            data.type = bo.topic;
            data.status = "0";
            data.order = bo.musicName;
            data.extra =  "";
        }
        return data;
    }

    /**
     * Returns the operation's own bannerItemData object, not a copy; only a null operation yields
     * a new one.
     */
    public static BannerItemData fromGameOperation(GameOperationBo bo){
        return bo != null ? bo.bannerItemData : new BannerItemData();
    }
}
