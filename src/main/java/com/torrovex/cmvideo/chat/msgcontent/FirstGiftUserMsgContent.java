/*
 * Carries a message type, a gift count and a user's id, name and logo as a chat message body.
 * encode writes them as UTF-8 JSON under keys equal to the field names, and the byte constructor
 * reads them back. writeToParcel and the Parcel constructor carry the same values through an
 * Android Parcel. In every form the BaseContent common data follows this class's fields. Both
 * probability methods return 1 only when their argument is 0 or below.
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

@MessageTag(flag = 3, value = "app:giftusermsg")
public class FirstGiftUserMsgContent extends BaseContent {

    /**
     * These are the values stored in msgType. A decoded message without "msgType" gets 0, which
     * matches neither.
     */
    public final static int TYPE_ENTER = 1;
    public final static int TYPE_GIFT = 2;

    private int msgType;
    private int giftCount;
    private String userId;
    private String userName;
    private String userLogo;

    public FirstGiftUserMsgContent() {
    }

    public FirstGiftUserMsgContent(int type, int count, String id, String name, String logo) {
        this.msgType = type;
        this.giftCount = count;
        this.userId = id;
        this.userName = name;
        this.userLogo = logo;
    }

    public FirstGiftUserMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Missing counts decode to 0, and missing userId, userName or userLogo decode to empty
            // strings.
            setMsgType(jsonObj.optInt("msgType", 0));
            setGiftCount(jsonObj.optInt("giftCount", 0));
            setUserId(jsonObj.optString("userId"));
            setUserName(jsonObj.optString("userName"));
            setUserLogo(jsonObj.optString("userLogo"));
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("msgType", getMsgType());
            jsonObj.put("giftCount", getGiftCount());
            jsonObj.put("userId", getUserId());
            jsonObj.put("userName", getUserName());
            jsonObj.put("userLogo", getUserLogo());

            // Common data goes in after this class's keys. In JSON that order has no effect,
            // because keys are looked up by name.
            writeCommonDataToJson(jsonObj);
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

    /**
     * Reads follow writeToParcel exactly: msgType, giftCount, userId, userName, userLogo, then
     * common data.
     */
    public FirstGiftUserMsgContent(Parcel in) {
        setMsgType(ParcelUtils.readIntFromParcel(in));
        setGiftCount(ParcelUtils.readIntFromParcel(in));
        setUserId(ParcelUtils.readFromParcel(in));
        setUserName(ParcelUtils.readFromParcel(in));
        setUserLogo(ParcelUtils.readFromParcel(in));
        readCommonDataFromParcel(in);
    }

    public static final Parcelable.Creator<FirstGiftUserMsgContent> CREATOR = new Parcelable.Creator<FirstGiftUserMsgContent>() {
        @Override
        public FirstGiftUserMsgContent createFromParcel(Parcel source) {
            return new FirstGiftUserMsgContent(source);
        }

        @Override
        public FirstGiftUserMsgContent[] newArray(int size) {
            return new FirstGiftUserMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, getMsgType());
        ParcelUtils.writeToParcel(dest, getGiftCount());
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getUserName());
        ParcelUtils.writeToParcel(dest, getUserLogo());
        writeCommonDataToParcel(dest);
    }

    @Override
    public double probabilityOfSend(int i) {
        if (i > 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public double probabilityOfShow(int shareNum) {
        if (shareNum > 0) {
            return 0;
        }
        return 1;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Overrides BaseContent's setUserId. A call made through the base type therefore stores into
     * this class's userId field, which both formats serialize.
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
