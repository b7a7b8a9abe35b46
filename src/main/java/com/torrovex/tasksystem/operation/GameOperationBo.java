/*
 * Builds a game operation entry from a JSON object. The keys id, title, img, url, type, status,
 * order and extra are copied as strings into a new BannerItemData, and the separate desc key
 * becomes the operation title. A null object yields null.
 */
package com.torrovex.tasksystem.operation;

import com.torrovex.db.Keepbase;
import com.torrovex.tasksystem.banner.BannerItemData;

import org.json.JSONObject;

public class GameOperationBo implements Keepbase {

    public BannerItemData bannerItemData;
    public String operationTitle;

    public static GameOperationBo fromJson(final JSONObject jsonObject) {
        GameOperationBo bo = null;
        if (jsonObject != null) {
            bo = new GameOperationBo();
            BannerItemData bannerItemData = new BannerItemData();
            // Each value is read with optString, so a missing key gives an empty string rather
            // than an exception.
            bannerItemData.id = jsonObject.optString("id");
            bannerItemData.title = jsonObject.optString("title");
            bannerItemData.img = jsonObject.optString("img");
            bannerItemData.url = jsonObject.optString("url");
            bannerItemData.type = jsonObject.optString("type");
            bannerItemData.status = jsonObject.optString("status");
            bannerItemData.order = jsonObject.optString("order");
            bannerItemData.extra = jsonObject.optString("extra");
            bo.bannerItemData = bannerItemData;
            bo.operationTitle = jsonObject.optString("desc");
            return bo;
        }
        return bo;

    }
}
