/*
 * Experience-update message carrying the current level, current experience, the experience where
 * that level starts, and the next threshold. It encodes to UTF-8 JSON with those four keys plus
 * the commonData string, and the byte constructor decodes the same layout. The Parcel form writes
 * the four numbers and then commonData, and the Parcel constructor reads them back in that order.
 * Both probabilities are 0.0 for every condition.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers under the Rong object name "app:expupdatemsgcontent"; the flags are ORed together to
 * mark it as counted and persisted.
 */
@MessageTag(value = "app:expupdatemsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ExpUpdateMsgContent extends BaseContent {

    private int curLevel;
    private long curExp;
    private long levelStartExp;
    private long nextExp;

    public ExpUpdateMsgContent() {
        super();
    }

    /**
     * A JSONException leaves later keys unset, but the partial object is still encoded; null is
     * returned only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("curLevel", curLevel);
            jsonObject.put("curExp", curExp);
            jsonObject.put("levelStartExp", levelStartExp);
            jsonObject.put("nextExp", nextExp);
            this.writeCommonDataToJson(jsonObject);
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

    /**
     * Absent keys read as 0 through optInt and optLong, and a missing commonData falls back to
     * defaults.
     */
    public ExpUpdateMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.curLevel = jsonObject.optInt("curLevel");
            this.curExp = jsonObject.optLong("curExp");
            this.levelStartExp = jsonObject.optLong("levelStartExp");
            this.nextExp = jsonObject.optLong("nextExp");
            this.readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order of one int, three longs and then commonData must mirror the Parcel
     * constructor; changing one side alone shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, curLevel);
        ParcelUtils.writeToParcel(dest, curExp);
        ParcelUtils.writeToParcel(dest, levelStartExp);
        ParcelUtils.writeToParcel(dest, nextExp);
        this.writeCommonDataToParcel(dest);

    }

    public ExpUpdateMsgContent(Parcel in) {
        this.curLevel = ParcelUtils.readIntFromParcel(in);
        this.curExp = ParcelUtils.readLongFromParcel(in);
        this.levelStartExp = ParcelUtils.readLongFromParcel(in);
        this.nextExp = ParcelUtils.readLongFromParcel(in);
        this.readCommonDataFromParcel(in);

    }

    public static final Parcelable.Creator<ExpUpdateMsgContent> CREATOR = new Parcelable.Creator<ExpUpdateMsgContent>() {

        @Override
        public ExpUpdateMsgContent createFromParcel(Parcel source) {
            return new ExpUpdateMsgContent(source);
        }

        @Override

        public ExpUpdateMsgContent[] newArray(int size) {

            return new ExpUpdateMsgContent[size];
        }
    };

    @Override
    public double probabilityOfSend(int condition) {
        return 0.0;
    }

    @Override
    public double probabilityOfShow(int condition) {
        return 0.0;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public void setCurLevel(int curLevel) {
        this.curLevel = curLevel;
    }

    public long getCurExp() {
        return curExp;
    }

    public void setCurExp(long curExp) {
        this.curExp = curExp;
    }

    public long getLevelStartExp() {
        return levelStartExp;
    }

    public void setLevelStartExp(long levelStartExp) {
        this.levelStartExp = levelStartExp;
    }

    public long getNextExp() {
        return nextExp;
    }

    public void setNextExp(long nextExp) {
        this.nextExp = nextExp;
    }

    @Override
    public String toString() {
        return "ExpUpdateMsgContent{" +
                "curLevel=" + curLevel +
                ", curExp=" + curExp +
                ", levelStartExp=" + levelStartExp +
                ", nextExp=" + nextExp +
                '}';
    }
}
