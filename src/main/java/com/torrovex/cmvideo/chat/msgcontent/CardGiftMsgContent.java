/*
 * Counted, persisted chat message content carrying an anchor's value, rank and target total as
 * integers, plus a collect-list string. encode serialises the four fields and then the base-class
 * data as UTF-8 JSON, and the byte-array constructor reads them back. writeToParcel and the Parcel
 * constructor, reached through CREATOR, move the same fields in a fixed order. The string field is
 * stored under the JSON key collectList, not under its own name.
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
 * 全球福卡圣诞节收集卡消息
 */
@MessageTag(value = "app:christmassyncdatamsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CardGiftMsgContent extends BaseContent {

    public static final Parcelable.Creator<CardGiftMsgContent> CREATOR = new Parcelable.Creator<CardGiftMsgContent>() {

        @Override
        public CardGiftMsgContent createFromParcel(Parcel p) {
            return new CardGiftMsgContent(p);
        }

        @Override
        public CardGiftMsgContent[] newArray(int size) {
            return new CardGiftMsgContent[size];
        }
    };

    private int anchorValue = 0;//主播魅力值
    private int anchorRank;//主播魅力值排名
    private int anchorTotal;//主播礼物收集目标魅力值
    /**
     * Kept as one opaque string; neither encoding parses it.
     */
    private String gfitCardListStr;//全球福卡魅力值收集情况

    /**
     * Constant 1.0 for both, independent of diffTimes.
     */
    @Override
    public double probabilityOfShow(int diffTimes) {
        return 1.0d;
    }

    @Override
    public double probabilityOfSend(int diffTimes) {
        return 1.0d;
    }

    @Override
    public byte[] encode() {
        JSONObject data = new JSONObject();
        try {
            data.put("anchorValue", anchorValue);
            data.put("anchorRank", anchorRank);
            data.put("anchorTotal", anchorTotal);
            // org.json drops a key whose value is null, so a null list string is omitted here and
            // decodes back as an empty string through optString.
            data.put("collectList", gfitCardListStr);
            writeCommonDataToJson(data);
        } catch (JSONException e) {
            e.getMessage();
        }
        // UTF-8 is required on every Java platform, so the null return is reachable only if that
        // encoding is missing.
        try {
            return data.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public CardGiftMsgContent() {
    }

    public CardGiftMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            // If parsing fails, every field keeps its default (0 or null) and the common data is
            // skipped; a single missing key instead yields 0 or an empty string for that field
            // only.
            JSONObject jSONObject = new JSONObject(jsonStr);
            this.anchorValue = jSONObject.optInt("anchorValue");
            this.anchorRank = jSONObject.optInt("anchorRank");
            this.anchorTotal = jSONObject.optInt("anchorTotal");
            this.gfitCardListStr = jSONObject.optString("collectList");
            readCommonDataFromJson(jSONObject);
        } catch (JSONException e2) {
            e2.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints, then the string, then common data; the Parcel constructor must read in
        // exactly this order because parcels carry no field names.
        ParcelUtils.writeToParcel(dest, anchorValue);
        ParcelUtils.writeToParcel(dest, anchorRank);
        ParcelUtils.writeToParcel(dest, anchorTotal);
        ParcelUtils.writeToParcel(dest, gfitCardListStr);
        writeCommonDataToParcel(dest);
    }

    public CardGiftMsgContent(Parcel p) {
        anchorValue = ParcelUtils.readIntFromParcel(p);
        anchorRank = ParcelUtils.readIntFromParcel(p);
        anchorTotal = ParcelUtils.readIntFromParcel(p);
        gfitCardListStr = ParcelUtils.readFromParcel(p);
        readCommonDataFromParcel(p);
    }

    public int getAnchorValue() {
        return anchorValue;
    }

    public void setAnchorValue(int anchorValue) {
        this.anchorValue = anchorValue;
    }

    public int getAnchorRank() {
        return anchorRank;
    }

    public void setAnchorRank(int anchorRank) {
        this.anchorRank = anchorRank;
    }

    public int getAnchorTotal() {
        return anchorTotal;
    }

    public void setAnchorTotal(int anchorTotal) {
        this.anchorTotal = anchorTotal;
    }

    public String getGfitCardListStr() {
        return gfitCardListStr;
    }

    public void setGfitCardListStr(String gfitCardListStr) {
        this.gfitCardListStr = gfitCardListStr;
    }
}
