/*
 * Carries one game-gift update message, tagged app:halloween2giftmsgcontent. It holds a sender
 * uid, current life and level, an anchor rank, two totals, and a star id, name and logo. encode
 * writes each field as UTF-8 JSON under a key equal to its field name, and the byte[] constructor
 * reads those keys back. writeToParcel and the Parcel constructor copy the same nine fields in one
 * fixed order, with BaseContent's common data after them in every form. Only anchorTotalLife has a
 * setter, so the other fields are filled only by the two decoding constructors.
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

@MessageTag(value = "app:halloween2giftmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MaskGameGiftMsgContent extends BaseContent {
    private String sUid;
    private int curLife;
    private int	curLevel;
    private int anchorRank;
    private int anchorTotal;
    private int anchorTotalLife;
    private String starId;
    private String starName;
    private String starLogo;


    /**
     * Leaves the strings null and the ints 0. encode then drops the null string keys, because
     * JSONObject.put removes a key whose value is null.
     */
    public MaskGameGiftMsgContent() {
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    /**
     * Key names here must match the optString and optInt keys in the byte[] constructor exactly,
     * including the case of sUid.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sUid", this.sUid);
            jsonObject.put("curLife", this.curLife);
            jsonObject.put("curLevel", this.curLevel);
            jsonObject.put("anchorRank", this.anchorRank);
            jsonObject.put("anchorTotal", this.anchorTotal);
            jsonObject.put("anchorTotalLife", this.anchorTotalLife);
            jsonObject.put("starId", this.starId);
            jsonObject.put("starName", this.starName);
            jsonObject.put("starLogo", this.starLogo);
            this.writeCommonDataToJson(jsonObject);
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
     * No empty-string defaults are set here. If parsing fails, the exception is swallowed, the
     * strings stay null and the ints stay 0. If parsing succeeds, a missing string key reads as an
     * empty string.
     */
    public MaskGameGiftMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.sUid = jsonObj.optString("sUid");
            this.curLife = jsonObj.optInt("curLife");
            // The explicit default 0 is the same as plain optInt's, so curLevel behaves like the
            // other int keys.
            this.curLevel = jsonObj.optInt("curLevel", 0);
            this.anchorRank = jsonObj.optInt("anchorRank");
            this.anchorTotal = jsonObj.optInt("anchorTotal");
            this.anchorTotalLife = jsonObj.optInt("anchorTotalLife");
            this.starId = jsonObj.optString("starId");
            this.starName = jsonObj.optString("starName");
            this.starLogo = jsonObj.optString("starLogo");
            this.readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * The order must match writeToParcel: sUid, then the five ints, then the three star strings,
     * then common data.
     */
    public MaskGameGiftMsgContent(Parcel in) {
        this.sUid = ParcelUtils.readFromParcel(in);
        this.curLife = ParcelUtils.readIntFromParcel(in);
        this.curLevel = ParcelUtils.readIntFromParcel(in);
        this.anchorRank = ParcelUtils.readIntFromParcel(in);
        this.anchorTotal = ParcelUtils.readIntFromParcel(in);
        this.anchorTotalLife = ParcelUtils.readIntFromParcel(in);
        this.starId = ParcelUtils.readFromParcel(in);
        this.starName = ParcelUtils.readFromParcel(in);
        this.starLogo = ParcelUtils.readFromParcel(in);
        this.readCommonDataFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sUid);
        // Each int written here lines up with a readIntFromParcel call at the same position in the
        // Parcel constructor.
        ParcelUtils.writeToParcel(dest, this.curLife);
        ParcelUtils.writeToParcel(dest, this.curLevel);
        ParcelUtils.writeToParcel(dest, this.anchorRank);
        ParcelUtils.writeToParcel(dest, this.anchorTotal);
        ParcelUtils.writeToParcel(dest, this.anchorTotalLife);
        ParcelUtils.writeToParcel(dest, this.starId);
        ParcelUtils.writeToParcel(dest, this.starName);
        ParcelUtils.writeToParcel(dest, this.starLogo);
        this.writeCommonDataToParcel(dest);
    }

    public String getsUid() {
        return sUid;
    }

    public int getCurLife() {
        return curLife;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public int getAnchorRank() {
        return anchorRank;
    }

    public int getAnchorTotal() {
        return anchorTotal;
    }

    public String getStarId() {
        return starId;
    }

    public String getStarName() {
        return starName;
    }

    public String getStarLogo() {
        return starLogo;
    }

    /**
     * Android's Parcel machinery uses this static field to rebuild the type through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MaskGameGiftMsgContent> CREATOR = new Parcelable.Creator() {
        public MaskGameGiftMsgContent createFromParcel(Parcel source) {
            return new MaskGameGiftMsgContent(source);
        }

        public MaskGameGiftMsgContent[] newArray(int size) {
            return new MaskGameGiftMsgContent[size];
        }
    };

    public int getAnchorTotalLife() {
        return anchorTotalLife;
    }

    public void setAnchorTotalLife(int anchorTotalLife) {
        this.anchorTotalLife = anchorTotalLife;
    }
}
