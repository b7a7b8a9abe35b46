/*
 * Holds one banner's string fields, built either field by field or from a JSON object, and
 * converts it to a video record or an in-app page number. Equality and hashing use only title,
 * img, url and type, so two banners that differ only in id, status, order or extra count as equal.
 * getPage reads url as a page number. Values above 100 pass through unchanged, a fixed set of
 * small ids map to the INNER constants, and every other value becomes -1.
 */
package com.torrovex.tasksystem.banner;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.widget.banner.IBanner;
import com.torrovex.db.Keepbase;

import org.json.JSONObject;

public class BannerItemData implements IBanner, Keepbase {

    /**
     * String constants for banner kinds; nothing in this class compares type against them.
     */
    public static final String TYPE_OUTER = "1";
    public static final String TYPE_INNER = "2";

    public String id;
    public String title;
    public String img;
    public String url;
    public String type;
    public String status;
    public String order;
    public String extra;

    /**
     * Set only by fromJson when the JSON carries a "programme" object; otherwise they stay null.
     */
    public String officialLiveTitle;
    public String officialLiveBorder;

    /**
     * Both default to 0 and nothing in this class assigns them.
     */
    public int bannertype = 0;
    public int bannerTypeLevel2 = 0;

    public BannerItemData() {

    }

    /**
     * Leaves extra and the two programme fields null.
     */
    public BannerItemData(String id, String title, String img, String url, String type, String status, String order) {
        this.id = id;
        this.title = title;
        this.img = img;
        this.url = url;
        this.type = type;
        this.status = status;
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerItemData that = (BannerItemData) o;

        // Each check treats two nulls as equal and treats null against non-null as different.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (img != null ? !img.equals(that.img) : that.img != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal banners get equal hashes; a null field
        // contributes 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (img != null ? img.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String getUrl() {
        // The banner interface receives the image address here, not the click-through url.
        return img;
    }

    public static BannerItemData fromJson(JSONObject info) {
        if (info == null) {
            // Null input gives null rather than an empty banner.
            return null;
        }
        BannerItemData banner = new BannerItemData();
        // optString falls back to an empty string for a missing key, so these fields are never
        // null after fromJson.
        banner.id = info.optString("id");
        banner.title = info.optString("title");
        banner.img = info.optString("img");
        banner.url = info.optString("url");
        banner.type = info.optString("type");
        banner.status = info.optString("status");
        banner.order = info.optString("order");
        banner.extra = info.optString("extra");

        if(info.has("programme")) {
            // optJSONObject returns null when "programme" is not an object, and the next check
            // covers that case.
            JSONObject programme = info.optJSONObject("programme");
            if(programme != null) {
                banner.officialLiveTitle = programme.optString("programme_title");
                banner.officialLiveBorder = programme.optString("programme_border");
            }
        }
        return banner;
    }

    public static VideoDataInfo castToVideoDataInfo(BannerItemData bannerItemData) {
        if (bannerItemData == null) {
            return null;
        }
        // Each banner field is written through the proxy, and refreshFromProxy then copies them
        // into the record. Any exception inside the try returns null instead of a partly filled
        // record.
        VideoDataInfo info = new VideoDataInfo("");
        info.infoProxy.access_vid(bannerItemData.id, 2);
        info.infoProxy.access_status(3, 2);
        try {
            info.infoProxy.access_title(bannerItemData.title, 2);
            info.infoProxy.access_videocapture(bannerItemData.img, 2);
            info.infoProxy.access_addr(bannerItemData.url, 2);
            info.infoProxy.access_shareurl(bannerItemData.type, 2);
            info.infoProxy.access_videosource(bannerItemData.status, 2);
            info.infoProxy.access_uname(bannerItemData.order, 2);
            info.infoProxy.access_uface(bannerItemData.extra, 2);
            info.infoProxy.access_userid(bannerItemData.id, 2);
            info.refreshFromProxy();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Page numbers that getPage returns for the small ids; 30 and 32 have no constant.
     */
    public static final int INNER_PREPARE_LIVE = 1;
    public static final int INNER_MY = 2;
    public static final int INNER_TASK = 3;
    public static final int INNER_TAG = 4;
    public static final int INNER_ANCHOR = 5;
    public static final int INNER_LIVE_ROOM = 6;
    public static final int INNER_WEBVIEW = 7;
    public static final int INNER_SEARCH = 8;
    public static final int INNER_TOP_FANS = 9;
    public static final int INNER_DEPOSIT = 10;
    public static final int INNER_HOMEPAGE = 11;
    public static final int INNER_LEVEL = 12;
    public static final int INNER_PAYPAY = 13;
    public static final int INNER_VISTORS = 14;
    public static final int INNER_FANS = 15;
    public static final int INNER_SHARES = 16;
    public static final int INNER_SHOP_NOT_PAY = 17;
    public static final int INNER_WEBVIEW_INVITE = 18;
    public static final int INNER_OFFICIAL_SHOP = 19;
    public static final int INNER_MY_FAM = 20;
    public static final int INNER_GAME_VIDEO_LIST = 21;
    public static final int INNER_SHORT_VIDEO_LIST = 22;
    public static final int INNER_SHORT_VIDEO_RECORDER = 23;
    public static final int INNER_SHORT_VIDEO_DETAIL = 24;
    public static final int INNER_SHORT_VIDEO_RECOMMEND = 25;
    public static final int INNER_SHORT_VIDEO_ACTIVITY = 26;
    public static final int INNER_BADGE_PAGE = 27;
    public static final int INNER_VIP_PAGE = 28;
    public static final int INNER_TRIVIA_PAGE = 29;
    public static final int INNER_PERSONAL_INVITE_CODE_INPUT_PAGE = 31;
    public static final int INNER_PLAYGROUND = 33;
    public static final int INNER_GAME_PK_LIST = 34;
    public static final int INNER_ACTIVITY_CENTER = 35;

    public int getPage() {
        int page;
        try {
            // A numeric url above 100 is returned as is, so "150" gives 150. Smaller numbers and
            // non-numeric text fall through to the switch, and non-numeric text also prints a
            // stack trace first.
            page = Integer.parseInt(url);
            if(page > 100) return page;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only these ids are supported; "28", "29" and "35" map to other page numbers.
        switch (url) {
            case "1":
                page = BannerItemData.INNER_PREPARE_LIVE;
                break;
            case "2":
                page = BannerItemData.INNER_MY;
                break;
            case "3":
                page = BannerItemData.INNER_TASK;
                break;
            case "4":
                page = BannerItemData.INNER_TAG;
                break;
            case "5":
                page = BannerItemData.INNER_ANCHOR;
                break;
            case "6":
                page = BannerItemData.INNER_LIVE_ROOM;
                break;
            case "7":
                page = BannerItemData.INNER_WEBVIEW;
                break;
            case "8":
                page = BannerItemData.INNER_SEARCH;
                break;
            case "9":
                page = BannerItemData.INNER_TOP_FANS;
                break;
            case "10":
                page = BannerItemData.INNER_DEPOSIT;
                break;
            case "11":
                page = BannerItemData.INNER_HOMEPAGE;
                break;
            case "13":
                page = BannerItemData.INNER_PAYPAY;
                break;
            case "19":
                page = BannerItemData.INNER_OFFICIAL_SHOP;
                break;
            case "21":
                page = BannerItemData.INNER_GAME_VIDEO_LIST;
                break;
            case "28":
                page = BannerItemData.INNER_GAME_PK_LIST;
                break;
            case "29":
                page = BannerItemData.INNER_ACTIVITY_CENTER;
                break;
            case "35":
                page = 40;
                break;
            // Any other id gives -1. For example, "12" parses to 12, is not above 100, and has no
            // case, so it lands here.
            default:
                page = -1;
                break;
        }
        return page;
    }
}
