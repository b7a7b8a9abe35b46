/*
 * Carries a room id with its heat value, a status and a rank as a chat message payload, encoded as
 * UTF-8 JSON and as a Parcel. The four-argument constructor builds an outgoing message. The
 * byte-array constructor rebuilds one from the JSON that encode produces, and the Parcel
 * constructor from the Parcel that writeToParcel fills. The send probability is always 1.0, but
 * the show probability drops to zero once the count passed in is positive.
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

@MessageTag(value = "app:hotvaluemsgcontent", flag = 16)
public class HotValueMsgContent extends BaseContent {
    private String vid;// 直播间id
    private int hotValue;// 直播间热力值
    private int status;
    private int hotRank;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("vid", vid);
            jsonObj.put("hotValue", hotValue);

            jsonObj.put("status", status);
            jsonObj.put("hotRank", hotRank);

            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        String data = jsonObj.toString();
        try {
            return data.getBytes("UTF-8");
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
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int i) {
        // Only a count of 0 or below gives 1.0; for example, a count of 1 or 5 returns 0.0.
        if (i > 0)
            return 0.0;
        return 1.0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, vid);
        ParcelUtils.writeToParcel(parcel, hotValue);
        ParcelUtils.writeToParcel(parcel, status);
        ParcelUtils.writeToParcel(parcel, hotRank);
        // The order is vid, hotValue, status, hotRank, then common data. The Parcel constructor
        // reads the same sequence, and each int must be read back as an int.
        writeCommonDataToParcel(parcel);
    }

    public HotValueMsgContent(Parcel parcel) {
        this.vid = ParcelUtils.readFromParcel(parcel);
        this.hotValue = ParcelUtils.readIntFromParcel(parcel);
        this.status = ParcelUtils.readIntFromParcel(parcel);
        this.hotRank = ParcelUtils.readIntFromParcel(parcel);
        readCommonDataFromParcel(parcel);
    }

    public HotValueMsgContent(String vid, int hotvalue, int status, int hotRank) {
        this.vid = vid;
        this.hotValue = hotvalue;
        this.status = status;
        this.hotRank = hotRank;
    }

    public HotValueMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // If the text is not valid JSON, the JSONException is caught below and every field
            // keeps its Java default (null or 0).
            JSONObject json = new JSONObject(jsonStr);

            this.vid = json.optString("vid");
            // Missing keys decode to different defaults: hotValue -1, status 0 and hotRank 500. A
            // payload holding only vid, such as {"vid":"r1"}, therefore yields hotValue -1 and
            // hotRank 500 rather than zeros. The four-argument and Parcel constructors apply no
            // such defaults.
            this.hotValue = json.optInt("hotValue", -1);
            this.status = json.optInt("status", 0);
            this.hotRank = json.optInt("hotRank", 500);
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHotRank() {
        return hotRank;
    }

    public void setHotRank(int hotRank) {
        this.hotRank = hotRank;
    }

    public static final Creator<HotValueMsgContent> CREATOR = new Creator<HotValueMsgContent>() {
        @Override
        public HotValueMsgContent createFromParcel(Parcel source) {
            return new HotValueMsgContent(source);
        }

        @Override
        public HotValueMsgContent[] newArray(int size) {
            return new HotValueMsgContent[size];
        }
    };
}
