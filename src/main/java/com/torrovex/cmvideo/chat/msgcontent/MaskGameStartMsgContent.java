/*
 * Carries six int fields as IM message content: leftTime, anchorRank, anchorTotal and maskTime1 to
 * maskTime3. They travel as UTF-8 JSON through encode and the byte[] constructor, and as a Parcel
 * through writeToParcel and the Parcel constructor via CREATOR. Each path handles the six own
 * fields first and the inherited common data last. Getters and setters touch only the in-memory
 * fields, and both probability overrides return 1.0.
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

@MessageTag(value = "app:halloween2startmsgcontent", flag = 3)
public class MaskGameStartMsgContent extends BaseContent {
    /**
     * The Java names carry an m prefix but the JSON keys do not: mLeftTime is stored as
     * "leftTime", mAnchorRank as "anchorRank" and mAnchorTotal as "anchorTotal".
     */
    private int mLeftTime;
    private int mAnchorRank;
    private int mAnchorTotal;

    private int maskTime1; // stage1 mask show time
    private int maskTime2; // stage2 mask show time
    private int maskTime3; // stage3 mask show time


    public MaskGameStartMsgContent(){

    }

    @Override
    public byte[] encode() {
        // The keys written here are exactly the keys the byte constructor reads; renaming one on
        // only one side turns that value into 0 after a round trip.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("leftTime", mLeftTime);
            jsonObj.put("anchorRank", mAnchorRank);
            jsonObj.put("anchorTotal", mAnchorTotal);
            jsonObj.put("maskTime1", maskTime1);
            jsonObj.put("maskTime2", maskTime2);
            jsonObj.put("maskTime3", maskTime3);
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
     * Every value is read with optInt, so a missing or non-numeric key leaves 0; for example
     * {"leftTime":30} gives leftTime 30 and all three mask times 0.
     */
    public MaskGameStartMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        // Only the JSONObject constructor can throw here; its JSONException is swallowed, leaving
        // all six fields 0.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            mLeftTime = jsonObj.optInt("leftTime");
            mAnchorRank = jsonObj.optInt("anchorRank");
            mAnchorTotal = jsonObj.optInt("anchorTotal");
            maskTime1 = jsonObj.optInt("maskTime1");
            maskTime2 = jsonObj.optInt("maskTime2");
            maskTime3 = jsonObj.optInt("maskTime3");
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Order is leftTime, anchorRank, anchorTotal, maskTime1, maskTime2, maskTime3, then common
     * data; the Parcel constructor must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        ParcelUtils.writeToParcel(dest, mLeftTime);
        ParcelUtils.writeToParcel(dest, mAnchorRank);
        ParcelUtils.writeToParcel(dest, mAnchorTotal);
        ParcelUtils.writeToParcel(dest, maskTime1);
        ParcelUtils.writeToParcel(dest, maskTime2);
        ParcelUtils.writeToParcel(dest, maskTime3);
        writeCommonDataToParcel(dest);
    }

    public MaskGameStartMsgContent(Parcel in) {
        mLeftTime = ParcelUtils.readIntFromParcel(in);
        mAnchorRank = ParcelUtils.readIntFromParcel(in);
        mAnchorTotal = ParcelUtils.readIntFromParcel(in);
        maskTime1 = ParcelUtils.readIntFromParcel(in);
        maskTime2 = ParcelUtils.readIntFromParcel(in);
        maskTime3 = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    /**
     * Parcelable factory that delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<MaskGameStartMsgContent> CREATOR = new Parcelable.Creator<MaskGameStartMsgContent>() {
        public MaskGameStartMsgContent createFromParcel(Parcel source) {
            return new MaskGameStartMsgContent(source);
        }

        public MaskGameStartMsgContent[] newArray(int size) {
            return new MaskGameStartMsgContent[size];
        }
    };

    public int getLeftTime() {
        return mLeftTime;
    }

    public void setLeftTime(int mLeftTime) {
        this.mLeftTime = mLeftTime;
    }

    public int getAnchorRank() {
        return mAnchorRank;
    }

    public void setAnchorRank(int mAnchorRank) {
        this.mAnchorRank = mAnchorRank;
    }

    public int getAnchorTotal() {
        return mAnchorTotal;
    }

    public void setAnchorTotal(int mAnchorTotal) {
        this.mAnchorTotal = mAnchorTotal;
    }

    public int getMaskTime1() {
        return maskTime1;
    }

    public void setMaskTime1(int maskTime1) {
        this.maskTime1 = maskTime1;
    }

    public int getMaskTime2() {
        return maskTime2;
    }

    public void setMaskTime2(int maskTime2) {
        this.maskTime2 = maskTime2;
    }

    public int getMaskTime3() {
        return maskTime3;
    }

    public void setMaskTime3(int maskTime3) {
        this.maskTime3 = maskTime3;
    }

    /**
     * Returns 1.0 for any argument, as does probabilityOfSend.
     */
    @Override
    public double probabilityOfShow(int strength) {
        return 1.0D;
    }

    @Override
    public double probabilityOfSend(int count) {
        return 1.0D;
    }
}
