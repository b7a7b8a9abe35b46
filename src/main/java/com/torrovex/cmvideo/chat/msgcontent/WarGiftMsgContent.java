/*
 * Carries a star war gift event: the sender uid, the gift's experience, level and type, two gold
 * totals, the anchor's rank within a total, and the star's id, name and logo. The object is
 * created empty, from a UTF-8 JSON byte array, or from a Parcel. It exposes read-only getters and
 * has no setters, so fields are filled only by decoding. encode and the byte-array constructor
 * share one key per field, and writeToParcel and the Parcel constructor share one field order,
 * each ending with the base-class common data. Both probability hooks return 1.0 for any user
 * count.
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
 * 星光大战 送礼物
 */
@MessageTag(value = "app:wargiftmsgcontent", flag = 3)
public class WarGiftMsgContent extends BaseContent {

    private String sUid;
    // 礼物经验
    private int curLife;
    private int curLevel;
    // 礼物类型
    private int giftType;

    /**
     * topOneGold and myGold decode to 0 when their keys are absent.
     */
    private int topOneGold;
    private int myGold;

    /**
     * Decoded with optInt, so missing keys give 0.
     */
    private int anchorRank;
    private int anchorTotal;
    private String starId;
    private String starName;
    private String starLogo;

    /**
     * Leaves every int at 0 and every String null. Because the class has no setters, such an
     * instance encodes those defaults, and put leaves the null string keys out.
     */
    public WarGiftMsgContent() {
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
            jsonObject.put("sUid", sUid);
            jsonObject.put("curLife", curLife);
            jsonObject.put("curLevel", curLevel);
            // Key order in the JSON does not matter, but each key name must match the one read in
            // the byte-array constructor.
            jsonObject.put("topOneGold", topOneGold);
            jsonObject.put("myGold", myGold);
            jsonObject.put("giftType", giftType);
            jsonObject.put("anchorRank", anchorRank);
            jsonObject.put("anchorTotal", anchorTotal);
            jsonObject.put("starId", starId);
            jsonObject.put("starName", starName);
            jsonObject.put("starLogo", starLogo);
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

    public WarGiftMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            this.sUid = jsonObject.optString("sUid");
            this.curLife = jsonObject.optInt("curLife");
            // The explicit 0 fallbacks here behave the same as the plain optInt calls on nearby
            // lines, since optInt already defaults to 0.
            this.curLevel = jsonObject.optInt("curLevel", 0);
            this.topOneGold = jsonObject.optInt("topOneGold", 0);
            this.myGold = jsonObject.optInt("myGold", 0);
            this.giftType = jsonObject.optInt("giftType", 0);
            this.anchorRank = jsonObject.optInt("anchorRank");
            this.anchorTotal = jsonObject.optInt("anchorTotal");
            this.starId = jsonObject.optString("starId");
            this.starName = jsonObject.optString("starName");
            this.starLogo = jsonObject.optString("starLogo");

            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order differs from the field declaration order (giftType comes after myGold),
        // so the Parcel constructor must follow this list, not the declarations.
        ParcelUtils.writeToParcel(dest, this.sUid);
        ParcelUtils.writeToParcel(dest, this.curLife);
        ParcelUtils.writeToParcel(dest, this.curLevel);
        ParcelUtils.writeToParcel(dest, this.topOneGold);
        ParcelUtils.writeToParcel(dest, this.myGold);
        ParcelUtils.writeToParcel(dest, this.giftType);
        ParcelUtils.writeToParcel(dest, this.anchorRank);
        ParcelUtils.writeToParcel(dest, this.anchorTotal);
        ParcelUtils.writeToParcel(dest, this.starId);
        ParcelUtils.writeToParcel(dest, this.starName);
        ParcelUtils.writeToParcel(dest, this.starLogo);
        writeCommonDataToParcel(dest);
    }

    /**
     * Reads ints and strings in the exact sequence writeToParcel writes them; a mismatch would
     * assign values to the wrong fields or misread their types.
     */
    public WarGiftMsgContent(Parcel in) {
        sUid = ParcelUtils.readFromParcel(in);
        curLife = ParcelUtils.readIntFromParcel(in);
        curLevel = ParcelUtils.readIntFromParcel(in);
        topOneGold = ParcelUtils.readIntFromParcel(in);
        myGold = ParcelUtils.readIntFromParcel(in);
        giftType = ParcelUtils.readIntFromParcel(in);
        anchorRank = ParcelUtils.readIntFromParcel(in);
        anchorTotal = ParcelUtils.readIntFromParcel(in);
        starId = ParcelUtils.readFromParcel(in);
        starName = ParcelUtils.readFromParcel(in);
        starLogo = ParcelUtils.readFromParcel(in);
        readCommonDataFromParcel(in);
    }

    /**
     * Used by the platform to recreate instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WarGiftMsgContent> CREATOR = new Parcelable.Creator<WarGiftMsgContent>() {
        @Override
        public WarGiftMsgContent createFromParcel(Parcel source) {
            return new WarGiftMsgContent(source);
        }

        @Override
        public WarGiftMsgContent[] newArray(int size) {
            return new WarGiftMsgContent[size];
        }
    };

    public String getsUid() {
        return sUid;
    }

    public int getCurLife() {
        return curLife;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getTopOneGold() {
        return topOneGold;
    }

    public int getMyGold() {
        return myGold;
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
}
