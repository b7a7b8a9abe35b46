/*
 * Carries a star war queue refresh: an anchor id, the anchor's rank and the total ranked, and an
 * integer flag named hasCrash. Instances come from the no-argument constructor, a field
 * constructor, a UTF-8 JSON byte array or a Parcel, and are read through getters. JSON keys match
 * the field names. The Parcel form writes the four fields and then the common data, in the order
 * the Parcel constructor reads them. Both probability hooks return 1.0.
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
 * 星光大战 队列刷新
 */
@MessageTag(value = "app:warrefreshmsgcontent", flag = 3)
public class WarRefreshMsgContent extends BaseContent {
    private String anchorId;
    private int anchorRank;
    private int anchorTotal;
    /**
     * Kept as an int rather than a boolean in JSON, in the Parcel and in its getter.
     */
    private int hasCrash;


    public WarRefreshMsgContent() {
    }

    @Override
    public double probabilityOfSend(int userCount) {
        double send = 1.0;
        return send;
    }

    @Override
    public double probabilityOfShow(int userCount) {
        return 1.0;
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null anchorId is left out of the JSON by put, so a decoded copy holds an empty
            // string.
            jsonObject.put("anchorId", anchorId);
            jsonObject.put("anchorRank", anchorRank);
            jsonObject.put("anchorTotal", anchorTotal);
            jsonObject.put("hasCrash", hasCrash);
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

    public WarRefreshMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // optString and optInt turn missing keys into an empty string and 0.
            this.anchorId = jsonObject.optString("anchorId");
            this.anchorRank = jsonObject.optInt("anchorRank");
            this.anchorTotal = jsonObject.optInt("anchorTotal");
            this.hasCrash = jsonObject.optInt("hasCrash");
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }


    /**
     * describeContents is not overridden in this class, so the base class result applies.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.anchorId);
        ParcelUtils.writeToParcel(dest, this.anchorRank);
        ParcelUtils.writeToParcel(dest, this.anchorTotal);
        ParcelUtils.writeToParcel(dest, this.hasCrash);
        writeCommonDataToParcel(dest);
    }

    public WarRefreshMsgContent(Parcel in) {
        // Must mirror writeToParcel: one string, three ints, then the common data.
        anchorId = ParcelUtils.readFromParcel(in);
        anchorRank = ParcelUtils.readIntFromParcel(in);
        anchorTotal = ParcelUtils.readIntFromParcel(in);
        hasCrash = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }


    public int getAnchorRank() {
        return anchorRank;
    }

    public int getAnchorTotal() {
        return anchorTotal;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public int getHasCrash() {
        return hasCrash;
    }

    /**
     * Sets the four queue fields directly from the arguments.
     */
    public WarRefreshMsgContent(String anchorId, int anchorRank, int anchorTotal, int hasCrash,
                                String giftType, String giftName, String giftIcon) {
        this.anchorId = anchorId;
        this.anchorRank = anchorRank;
        this.anchorTotal = anchorTotal;
        this.hasCrash = hasCrash;
    }


    /**
     * Lets the platform recreate instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WarRefreshMsgContent> CREATOR = new Parcelable.Creator<WarRefreshMsgContent>() {
        @Override
        public WarRefreshMsgContent createFromParcel(Parcel source) {
            return new WarRefreshMsgContent(source);
        }

        @Override
        public WarRefreshMsgContent[] newArray(int size) {
            return new WarRefreshMsgContent[size];
        }
    };
}
