/*
 * Chat message content for a template red packet, carrying type, idx, rand and unlockLevel plus
 * base-class common data. It round-trips through two formats: encode and the byte[] constructor
 * use UTF-8 JSON, while writeToParcel and the Parcel constructor use a fixed field order. Both the
 * send and show probabilities are 1 for every situation.
 */
package com.cmcm.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 模板红包
 */
@MessageTag(value = "app:templetrewardmsgcontent", flag = 3)
public class TempletRewardMsgContent extends BaseContent {

    @Override
    public double probabilityOfSend(int situation) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int situation) {
        return 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    private int type;
    private String idx;
    private int rand;
    private int unlockLevel;

    @Override
    public byte[] encode() {

        // If a put throws, the exception is dropped and the partly filled object is still encoded
        // below.
        JSONObject json = new JSONObject();
        try {
            json.put("type", getType());
            json.put("idx", getIdx());
            json.put("rand", getRand());
            json.put("unlockLevel", getUnlockLevel());
            writeCommonDataToJson(json);
        } catch (JSONException e) {
           e.getMessage();
        }

        try {
            return json.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null only when the UTF-8 charset is unsupported.
            return null;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: type, idx, rand, unlockLevel, then the
        // common data.
        ParcelUtils.writeToParcel(dest, getType());
        ParcelUtils.writeToParcel(dest, getIdx());
        ParcelUtils.writeToParcel(dest, getRand());
        ParcelUtils.writeToParcel(dest, getUnlockLevel());
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<TempletRewardMsgContent> CREATOR = new Parcelable.Creator() {

        @Override
        public TempletRewardMsgContent createFromParcel(Parcel source) {
            return new TempletRewardMsgContent(source);
        }

        @Override
        public TempletRewardMsgContent[] newArray(int size) {
            return new TempletRewardMsgContent[size];
        }
    };

    public TempletRewardMsgContent(Parcel in) {
        // Reads in the same order writeToParcel writes, so changing one side alone would misalign
        // every later field.
        this.type = ParcelUtils.readIntFromParcel(in);
        this.idx = ParcelUtils.readFromParcel(in);
        this.rand = ParcelUtils.readIntFromParcel(in);
        this.unlockLevel = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    public TempletRewardMsgContent(int type, String idx, int rand, int unlockLevel) {
        this.type = type;
        this.idx = idx;
        this.rand = rand;
        this.unlockLevel = unlockLevel;
    }

    public TempletRewardMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // If the bytes do not parse as a JSON object, the exception is dropped and the fields
            // keep Java defaults, 0 and null, instead of the fallbacks below.
            JSONObject json = new JSONObject(jsonString);
            // Missing keys fall back to type 0, an empty idx, rand 1000 and unlockLevel 1.
            this.type = json.optInt("type", 0);
            this.idx = json.optString("idx", "");
            this.rand = json.optInt("rand", 1000);
            this.unlockLevel = json.optInt("unlockLevel", 1);
            readCommonDataFromJson(json);
        } catch (JSONException e) {

           e.getMessage();
        }
    }


    public int getType() {
        return type;
    }

    public String getIdx() {
        return idx;
    }

    public int getRand() {
        return rand;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setRand(int rand) {
        this.rand = rand;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public void setUnlockLevel(int unlockLevel) {
        this.unlockLevel = unlockLevel;
    }
}
