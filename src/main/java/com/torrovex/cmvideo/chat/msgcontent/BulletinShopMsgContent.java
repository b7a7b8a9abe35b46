/*
 * Carries a shop or H5 entry for a bulletin as content registered as counted and persisted. It
 * holds a shopOrH5 int, an entry description, an icon and an Android H5 URL, plus action, content
 * type and video id strings. encode and the byte-array constructor map these to UTF-8 JSON, and
 * writeToParcel and the Parcel constructor to a fixed field order; each is followed by the base
 * class's common data. Send and show probabilities are 1 only for a priority of zero or below.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcelable.Creator;

import android.os.Parcel;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:bulletshopmsgcontent", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class BulletinShopMsgContent extends BaseContent {

    private int shopOrH5;
    private String shopEntryDesc;
    private String shopIcon;
    private String url;//shop_h5_android_url

    private String action;
    private String contentType;
    private String videoId;

    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("shopOrH5", shopOrH5);
            // The description's key is spelled shop_entry_dec. The byte-array constructor reads
            // the same spelling, so both must change together.
            jsonObject.put("shop_entry_dec", shopEntryDesc);
            jsonObject.put("shop_icon", shopIcon);
            jsonObject.put("shop_h5_android_url", url);

            // A null string field is left out here, because JSONObject.put removes the key for a
            // null value; decoding then yields an empty string.
            jsonObject.put("action", action);
            jsonObject.put("content_type", contentType);
            jsonObject.put("videoid", videoId);

            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is shopOrH5, description, icon, url, action, content type, video id, then
        // common data, and the Parcel constructor must read it identically.
        ParcelUtils.writeToParcel(dest, getShopOrH5());
        ParcelUtils.writeToParcel(dest, getShopEntryDesc());
        ParcelUtils.writeToParcel(dest, getShopIcon());
        ParcelUtils.writeToParcel(dest, getUrl());
        ParcelUtils.writeToParcel(dest, getAction());
        ParcelUtils.writeToParcel(dest, getContentType());
        ParcelUtils.writeToParcel(dest, getVideoId());

        writeCommonDataToParcel(dest);
    }

    public static final Creator<BulletinShopMsgContent> CREATOR = new Creator<BulletinShopMsgContent>() {
        @Override
        public BulletinShopMsgContent createFromParcel(Parcel source) {
            return new BulletinShopMsgContent(source);
        }

        @Override
        public BulletinShopMsgContent[] newArray(int size) {
            return new BulletinShopMsgContent[size];
        }
    };

    public BulletinShopMsgContent(Parcel in) {
        setShopOrH5(ParcelUtils.readIntFromParcel(in));
        setShopEntryDesc(ParcelUtils.readFromParcel(in));
        setShopIcon(ParcelUtils.readFromParcel(in));
        setUrl(ParcelUtils.readFromParcel(in));
        setAction(ParcelUtils.readFromParcel(in));
        setContentType(ParcelUtils.readFromParcel(in));
        setVideoId(ParcelUtils.readFromParcel(in));

        readCommonDataFromParcel(in);
    }

    /**
     * Leaves all fields null or 0 until the setters run.
     */
    public BulletinShopMsgContent() {
        super();
    }

    /**
     * Expects non-null UTF-8 JSON bytes. Missing keys give 0 for shopOrH5 and empty strings
     * elsewhere; for example, {"shopOrH5":1} gives shopOrH5 1 and url "". A body that is not a
     * JSON object leaves every field at its Java default.
     */
    public BulletinShopMsgContent(byte[] bytes){
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            setShopOrH5(jsonObject.optInt("shopOrH5"));
            setShopEntryDesc(jsonObject.optString("shop_entry_dec"));
            setShopIcon(jsonObject.optString("shop_icon"));
            setUrl(jsonObject.optString("shop_h5_android_url"));

            setAction(jsonObject.optString("action"));
            setContentType(jsonObject.optString("content_type"));
            setVideoId(jsonObject.optString("videoid"));

            readCommonDataFromJson(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public int getShopOrH5() {
        return shopOrH5;
    }

    public void setShopOrH5(int shopOrH5) {
        this.shopOrH5 = shopOrH5;
    }

    public String getShopEntryDesc() {
        return shopEntryDesc;
    }

    public void setShopEntryDesc(String shopEntryDesc) {
        this.shopEntryDesc = shopEntryDesc;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public void setShopIcon(String shopIcon) {
        this.shopIcon = shopIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns 0 for any positive priority and 1 otherwise, as probabilityOfShow does; priority 3
     * gives 0 and priority 0 gives 1.
     */
    @Override
    public double probabilityOfSend(int priority) {
        if(priority > 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public double probabilityOfShow(int priority) {
        if(priority > 0) {
            return 0;
        }
        return 1;
    }
}
