/*
 * Carries one anchor's animation state: identity, current life, negative count, tribe and a play
 * mode that is either ANIM_POSITIVE or ANIM_NEGATIVE. It is serialised as UTF-8 JSON by encode and
 * the byte[] constructor, or into an Android Parcel by writeToParcel and the Parcel constructor,
 * and each path also carries the base class's common data. There are no setters, so values come
 * only from the constructors. Both probability methods return 1, so these messages are never
 * thinned on send or show.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:waranimmsgcontent", flag = 3)
public class WarAnimMsgContent extends BaseContent {
    public static final int ANIM_POSITIVE = 0;//积极播放
    public static final int ANIM_NEGATIVE = 1;//低调播放
    public static final Creator<WarAnimMsgContent> CREATOR = new Creator<WarAnimMsgContent>() {

        @Override
        public WarAnimMsgContent createFromParcel(Parcel source) {
            return new WarAnimMsgContent(source);
        }

        @Override
        public WarAnimMsgContent[] newArray(int size) {
            return new WarAnimMsgContent[size];
        }
    };
    private String anchorId;
    private String anchorName;
    private String anchorLogo;
    private int curLife;
    private int negativeNum;
    private int anchorTribe;
    private int animType;//0为积极播放 1为低调播放

    /**
     * Leaves the strings null and the ints 0, so animType defaults to ANIM_POSITIVE.
     */
    public WarAnimMsgContent() {
    }

    /**
     * JSONObject.put drops keys whose value is null, so a null anchor string comes back as "" from
     * the byte[] constructor.
     */
    @Override
    public byte[] encode() {

        JSONObject object = new JSONObject();

        try {
            object.put("anchorId", anchorId);
            object.put("anchorName", anchorName);
            object.put("anchorLogo", anchorLogo);
            object.put("curLife", curLife);
            object.put("negativeNum", negativeNum);
            object.put("anchorTribe", anchorTribe);
            object.put("animType", animType);
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing keys decode as "" or 0, so an absent animType reads as ANIM_POSITIVE. Malformed JSON
     * throws before any field is set, leaving every default in place.
     */
    public WarAnimMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }

        try {
            JSONObject object = new JSONObject(jsonStr);

            this.anchorId = object.optString("anchorId");
            this.anchorName = object.optString("anchorName");
            this.anchorLogo = object.optString("anchorLogo");
            this.curLife = object.optInt("curLife");
            this.negativeNum = object.optInt("negativeNum");
            this.anchorTribe = object.optInt("anchorTribe");
            this.animType = object.optInt("animType");
            this.readCommonDataFromJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public double probabilityOfSend(int sendQ) {
        return 1;
    }


    @Override
    public double probabilityOfShow(int showQ) {
        return 1;
    }

    /**
     * The Parcel constructor must read in this exact order, with common data last; moving any
     * write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.anchorId);
        ParcelUtils.writeToParcel(dest, this.anchorName);
        ParcelUtils.writeToParcel(dest, this.anchorLogo);
        ParcelUtils.writeToParcel(dest, this.curLife);
        ParcelUtils.writeToParcel(dest, this.negativeNum);
        ParcelUtils.writeToParcel(dest, this.anchorTribe);
        ParcelUtils.writeToParcel(dest, this.animType);
        this.writeCommonDataToParcel(dest);
    }

    public WarAnimMsgContent(Parcel in) {
        this.anchorId = ParcelUtils.readFromParcel(in);
        this.anchorName = ParcelUtils.readFromParcel(in);
        this.anchorLogo = ParcelUtils.readFromParcel(in);
        this.curLife = ParcelUtils.readIntFromParcel(in);
        this.negativeNum = ParcelUtils.readIntFromParcel(in);
        this.anchorTribe = ParcelUtils.readIntFromParcel(in);
        this.animType = ParcelUtils.readIntFromParcel(in);
        this.readCommonDataFromParcel(in);
    }


    /**
     * Sets no common data, so only the fields passed here are filled before encoding or
     * parcelling.
     */
    public WarAnimMsgContent(String anchorId, String anchorName, String anchorLogo, int curLife,
                             int negativeNum, int anchorTribe, int animType) {
        this.anchorId = anchorId;
        this.anchorName = anchorName;
        this.anchorLogo = anchorLogo;
        this.curLife = curLife;
        this.negativeNum = negativeNum;
        this.anchorTribe = anchorTribe;
        this.animType = animType;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getAnchorLogo() {
        return anchorLogo;
    }

    public int getCurLife() {
        return curLife;
    }

    public int getNegativeNum() {
        return negativeNum;
    }

    public int getAnchorTribe() {
        return anchorTribe;
    }

    public int getAnimType() {
        return animType;
    }
}
