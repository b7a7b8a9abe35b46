/*
 * Carries a short game-locking message, tagged app:halloween2lockmsgcontent, that holds a host id,
 * a mask id and a remaining time. encode turns the three fields into UTF-8 JSON keyed by field
 * name, and the byte[] constructor reads them back. writeToParcel and the Parcel constructor copy
 * them in the same order. None of these paths calls BaseContent's common-data read or write, so
 * only these three fields travel.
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

@MessageTag(value = "app:halloween2lockmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MaskGameLockingMsgContent extends BaseContent {

    private String hostId;//主播Id
    private int maskId;
    private int leftTime;

    public MaskGameLockingMsgContent() {
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hostId", this.hostId);
            jsonObject.put("maskId", this.maskId);
            jsonObject.put("leftTime", this.leftTime);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If parsing fails, the exception is swallowed and hostId stays null. On success, a missing
     * key gives an empty string or 0.
     */
    public MaskGameLockingMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.hostId = jsonObj.optString("hostId");
            this.maskId = jsonObj.optInt("maskId");
            this.leftTime = jsonObj.optInt("leftTime");
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * Reads hostId, maskId and leftTime in the same order writeToParcel writes them. Both sides
     * must change together.
     */
    public MaskGameLockingMsgContent(Parcel in) {
        this.hostId = ParcelUtils.readFromParcel(in);
        this.maskId = ParcelUtils.readIntFromParcel(in);
        this.leftTime = ParcelUtils.readIntFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.hostId);
        ParcelUtils.writeToParcel(dest, this.maskId);
        ParcelUtils.writeToParcel(dest, this.leftTime);
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    /**
     * leftTime is stored exactly as given; nothing here counts it down or checks its range.
     */
    public int getleftTime() {
        return leftTime;
    }

    public void setleftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * Android's Parcel machinery uses this static field to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MaskGameLockingMsgContent> CREATOR = new Parcelable.Creator() {
        public MaskGameLockingMsgContent createFromParcel(Parcel source) {
            return new MaskGameLockingMsgContent(source);
        }

        public MaskGameLockingMsgContent[] newArray(int size) {
            return new MaskGameLockingMsgContent[size];
        }
    };
}
