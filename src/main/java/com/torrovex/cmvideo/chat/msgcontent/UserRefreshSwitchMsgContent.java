/*
 * Carries a recommendation refresh countdown setting made of a string type and a long time; both
 * the send and show probability hooks return 0. In JSON the type field travels under the key
 * flush, not type, while time keeps its own name. The Parcel form writes type, then time, then
 * common data, and the Parcel constructor reads in that same order.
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

/**
 * 刷新推荐倒计时时间
 */
@MessageTag(value = "app:userrefreshswitchmsg", flag = 3)
public class UserRefreshSwitchMsgContent extends BaseContent {
    /**
     * Serialized under the JSON key flush; getType and setType expose it under the name type.
     */
    private String type;
    /**
     * Read and written as a long, so it is not cut to 32 bits in either JSON or the Parcel.
     */
    private long time;

    public UserRefreshSwitchMsgContent() {
    }

    @Override
    public double probabilityOfSend(int userCount) {
        return 0;
    }

    @Override
    public double probabilityOfShow(int userCount) {
        return 0;
    }

    public UserRefreshSwitchMsgContent(Parcel in) {
        this.type = ParcelUtils.readFromParcel(in);
        this.time = ParcelUtils.readLongFromParcel(in);
        readCommonDataFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null type is dropped from the JSON by put, and decoding then yields an empty
            // string instead of null.
            jsonObject.put("flush", type);
            jsonObject.put("time", time);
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

    public UserRefreshSwitchMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.type = jsonObject.optString("flush");
            // A missing time decodes as 0 through optLong.
            this.time = jsonObject.optLong("time");

            readCommonDataFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.type);
        ParcelUtils.writeToParcel(dest, this.time);
        writeCommonDataToParcel(dest);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static final Parcelable.Creator<UserRefreshSwitchMsgContent> CREATOR = new Parcelable.Creator<UserRefreshSwitchMsgContent>() {
        @Override
        public UserRefreshSwitchMsgContent createFromParcel(Parcel source) {
            return new UserRefreshSwitchMsgContent(source);
        }

        @Override
        public UserRefreshSwitchMsgContent[] newArray(int size) {
            return new UserRefreshSwitchMsgContent[size];
        }
    };

    /**
     * Prints type in quotes so that an empty string stays visible in logs.
     */
    @Override
    public String toString() {
        return "UserRefreshSwitchMsgContent{" +
                "type='" + type + '\'' +
                ", time=" + time +
                '}';
    }
}
