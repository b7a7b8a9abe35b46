/*
 * Carries four int fields as IM message content: leftTime, totalLife, anchorRank and rankTotal.
 * They travel as UTF-8 JSON through encode and the byte[] constructor, and as a Parcel through
 * writeToParcel and the Parcel constructor via CREATOR, with the inherited common data handled
 * last on each path. The class exposes getters only, so its values come from one of the two
 * decoding constructors, and both probability overrides return 1.0.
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

@MessageTag(value = "app:planetgamestartmsgcontent", flag = 3)
public class PlanetGameStartMsgContent extends BaseContent {
    /**
     * Stored in JSON without the m prefix: mLeftTime as "leftTime", mTotalLife as "totalLife",
     * mAnchorRank as "anchorRank", mRankTotal as "rankTotal".
     */
    private int mLeftTime;
    private int mTotalLife;
    private int mAnchorRank;
    private int mRankTotal;

    public PlanetGameStartMsgContent(){

    }

    @Override
    public byte[] encode() {
        // Writes the same four keys the byte constructor reads, so a round trip keeps all four
        // ints.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("leftTime", mLeftTime);
            jsonObj.put("totalLife", mTotalLife);
            jsonObj.put("anchorRank", mAnchorRank);
            jsonObj.put("rankTotal", mRankTotal);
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
     * Each key is read with optInt, so absent or non-numeric values become 0;
     * {"leftTime":60,"totalLife":5} gives anchorRank and rankTotal 0.
     */
    public PlanetGameStartMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        // A JSONException here comes only from unparseable text and is swallowed, leaving all four
        // fields 0.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            mLeftTime = jsonObj.optInt("leftTime");
            mTotalLife = jsonObj.optInt("totalLife");
            mAnchorRank = jsonObj.optInt("anchorRank");
            mRankTotal = jsonObj.optInt("rankTotal");
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Fixed order leftTime, totalLife, anchorRank, rankTotal, then common data; the Parcel
     * constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        ParcelUtils.writeToParcel(dest, mLeftTime);
        ParcelUtils.writeToParcel(dest, mTotalLife);
        ParcelUtils.writeToParcel(dest, mAnchorRank);
        ParcelUtils.writeToParcel(dest, mRankTotal);
        writeCommonDataToParcel(dest);
    }

    public PlanetGameStartMsgContent(Parcel in) {
        mLeftTime = ParcelUtils.readIntFromParcel(in);
        mTotalLife = ParcelUtils.readIntFromParcel(in);
        mAnchorRank = ParcelUtils.readIntFromParcel(in);
        mRankTotal = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    public static final Parcelable.Creator<PlanetGameStartMsgContent> CREATOR = new Parcelable.Creator<PlanetGameStartMsgContent>() {
        public PlanetGameStartMsgContent createFromParcel(Parcel source) {
            return new PlanetGameStartMsgContent(source);
        }

        public PlanetGameStartMsgContent[] newArray(int size) {
            return new PlanetGameStartMsgContent[size];
        }
    };

    /**
     * With no setters, an instance built by the no-arg constructor keeps all four values 0 and
     * encodes them as 0.
     */
    public int getLeftTime() {
        return mLeftTime;
    }

    public int getTotalLife() {
        return mTotalLife;
    }

    public int getmAnchorRank() {
        return mAnchorRank;
    }

    public int getRankTotal() {
        return mRankTotal;
    }

    /**
     * Returns 1.0 for any argument, as does probabilityOfShow below.
     */
    @Override
    public double probabilityOfSend(int strength) {
        return 1.0D;
    }

    @Override
    public double probabilityOfShow(int count) {
        return 1.0D;
    }
}
