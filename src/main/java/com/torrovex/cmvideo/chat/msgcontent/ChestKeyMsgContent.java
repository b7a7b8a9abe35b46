/*
 * Carries a user id and a key count as a chat message body and converts it between two forms. One
 * is UTF-8 JSON bytes, built by encode and parsed by the byte constructor under the keys "uid" and
 * "keyCount". The other is an Android Parcel, written by writeToParcel and read by the Parcel
 * constructor through CREATOR. In both forms the BaseContent common data follows this class's own
 * fields, so a new field must go at the same position on the writing and the reading side.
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

@MessageTag(flag = 3, value = "app:christmaskeysyncmsg")
public class ChestKeyMsgContent extends BaseContent {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 钥匙数量
     */
    private int keyCount;

    public ChestKeyMsgContent() {
    }

    public ChestKeyMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setUserId(jsonObj.optString("uid"));
            // A missing uid decodes as an empty string. A missing or non-numeric keyCount decodes
            // as 0, because optString and optInt fall back instead of throwing.
            setKeyCount(jsonObj.optInt("keyCount", 0));
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", getUserId());
            jsonObj.put("keyCount", getKeyCount());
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
     * Reads must follow writeToParcel exactly: user id, key count, then common data. A Parcel
     * carries no field names, so any mismatch shifts every later value.
     */
    public ChestKeyMsgContent(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setKeyCount(ParcelUtils.readIntFromParcel(in));
        readCommonDataFromParcel(in);
    }

    public static final Parcelable.Creator<ChestKeyMsgContent> CREATOR = new Parcelable.Creator<ChestKeyMsgContent>() {
        @Override
        public ChestKeyMsgContent createFromParcel(Parcel source) {
            return new ChestKeyMsgContent(source);
        }

        @Override
        public ChestKeyMsgContent[] newArray(int size) {
            return new ChestKeyMsgContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getKeyCount());
        writeCommonDataToParcel(dest);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String uid) {
        this.userId = uid;
    }

    public int getKeyCount() {
        return keyCount;
    }

    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int shareNum) {
        if (shareNum > 0) {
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
}
