/*
 * Carries one danmaku: the message text, the sender's id, nickname and logo url, a price and a
 * type code. encode writes these as UTF-8 JSON under the keys msg, uid, name, logo, gold and type.
 * The byte constructor reads the same keys back with empty-string and zero defaults. writeToParcel
 * and the Parcel constructor carry the same fields through an Android Parcel, and in both JSON and
 * Parcel the BaseContent common data sits just before type. A further constructor builds an
 * outgoing message directly from its parts.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "app:danmakumsgcontent")
public class DanmakuMsgContent extends BaseContent {

    private String mMessage;
    private String mUserId;
    private String mUserNickname;
    private String mUserLogoUrl;
    private int mPrice;
    /**
     * mBadContent appears in neither encode nor writeToParcel. It stays on the local instance only
     * and is false on any decoded copy.
     */
    private boolean mBadContent;
    //Danmaku type definitions.
    public static final int DANMAKU_TYPE_NORMAL = 1;
    public static final int DANMAKU_TYPE_SYSTEM = 2;
    public static final int DANMAKU_TYPE_THANKSGIVING = 3;
    public static final int DANMAKU_TYPE_OFFICAL_LIVE = 4;
    public static final int DANMAKU_TYPE_VIP_USER = 3003;
    public static final int DANMAKU_TYPE_LEVEL_ONE = 3020;
    public static final int DANMAKU_TYPE_LEVEL_100 = 3030;
    public static final int DANMAKU_TYPE_FANS = 3040;
    /**
     * Holds one of the DANMAKU_TYPE values. The values are not contiguous (1 to 4, then 3003 to
     * 3040), so compare by equality rather than by range. A decoded message without "type" gets 0,
     * which matches none of them.
     */
    private int type;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // The getters turn null fields into empty strings, so every text key is written even
            // when its field is unset.
            jsonObj.put("msg", getMessage());
            jsonObj.put("uid", getUserId());
            jsonObj.put("name", getUserNickname());
            jsonObj.put("logo", getUserLogoUrl());
            jsonObj.put("gold", getPrice());

            writeCommonDataToJson(jsonObj);
            jsonObj.put("type", getType());
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    public DanmakuMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            mMessage = jsonObj.optString("msg", "");
            mUserId = jsonObj.optString("uid", "");
            mUserNickname = jsonObj.optString("name", "");
            mUserLogoUrl = jsonObj.optString("logo", "");
            mPrice = jsonObj.optInt("gold", 0);
            readCommonDataFromJson(jsonObj);
            setType(jsonObj.optInt("type", 0));
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Parcel order is message, uid, nickname, logo, price, common data, then type. Type follows
     * the common data here, and this read must mirror that.
     */
    public DanmakuMsgContent(Parcel in) {
        mMessage = ParcelUtils.readFromParcel(in);
        mUserId = ParcelUtils.readFromParcel(in);
        mUserNickname = ParcelUtils.readFromParcel(in);
        mUserLogoUrl = ParcelUtils.readFromParcel(in);
        mPrice = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
    }

    /**
     * Builds an outgoing message from its parts; mBadContent starts as false.
     */
    public DanmakuMsgContent(String msg, String uid, String nickname, String logoUrl, int price, int type) {
        mMessage = msg;
        mUserId = uid;
        mUserNickname = nickname;
        mUserLogoUrl = logoUrl;
        mPrice = price;
        this.type = type;
    }

    public static final Parcelable.Creator<DanmakuMsgContent> CREATOR = new Parcelable.Creator<DanmakuMsgContent>() {
        @Override
        public DanmakuMsgContent createFromParcel(Parcel source) {
            return new DanmakuMsgContent(source);
        }

        @Override
        public DanmakuMsgContent[] newArray(int size) {
            return new DanmakuMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getMessage());
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getUserNickname());
        ParcelUtils.writeToParcel(dest, getUserLogoUrl());
        ParcelUtils.writeToParcel(dest, getPrice());
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, type);
    }

    public String getMessage() {
        return (mMessage != null) ? mMessage : "";
    }

    public String getUserId() {
        return (mUserId != null) ? mUserId : "";
    }

    public String getUserNickname() {
        return (mUserNickname != null) ? mUserNickname : "";
    }

    public String getUserLogoUrl() {
        return (mUserLogoUrl != null) ? mUserLogoUrl : "";
    }

    public int getPrice() {
        return mPrice;
    }

    public boolean isBadContent() {
        return mBadContent;
    }

    public void setBadContent(boolean mBadContent) {
        this.mBadContent = mBadContent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public double probabilityOfSend(int shareNum) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int shareNum) {
        return 1;
    }

}
