/*
 * Carries a reward notice as IM message content: reward amount, type and running total, the isBig
 * flag, and the hostId, uid, uname and logo strings. The fields travel as UTF-8 JSON through
 * encode and the byte[] constructor, and as a Parcel through writeToParcel and the Parcel
 * constructor reached via CREATOR. Both paths handle this class's own fields first and the
 * inherited common data last. Both probability overrides return 1.0.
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

@MessageTag(value = "app:halloween2rewardmsgcontent", flag = 3)
public class MaskGameRewardMsgContent extends BaseContent {

    public static final int TYPE_EXP = 1; //1:经验值
    public static final int TYPE_STAR = 2;  //2:星星
    public static final int TYPE_GOLD = 3; //3:金币

    private int isBig; //0:小额 1:大额

    private int rewardValue;
    private int rewardType;

    private int totalValue;

    private String hostId;
    private String uid;
    private String uname;
    private String logo;

    public static final int CONTENT_TYPE_NORMAL = 0;
    public static final int CONTENT_TYPE_CARDGAME1 = 1;
    public static final int CONTENT_TYPE_CARDGAME2 = 2;
    public static final int CONTENT_TYPE_CARDGAME3 = 3;
    /**
     * Starts as 0, which equals CONTENT_TYPE_NORMAL, and changes only through setContentType.
     */
    private int contentType = 0;

    public MaskGameRewardMsgContent() {
    }


    /**
     * Decodes the bytes as UTF-8 JSON and copies each key into the field of the same name, then
     * lets readCommonDataFromJson read the inherited data from the same object. A missing numeric
     * key gives 0 and a missing string key gives an empty string, so {"rewardValue":5} yields
     * rewardValue 5, rewardType 0 and uid "".
     */
    public MaskGameRewardMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        // If the text is not a JSON object the JSONException is swallowed before any field is set,
        // so every field keeps its Java default of 0 or null.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            rewardValue = jsonObj.optInt("rewardValue");
            rewardType = jsonObj.optInt("rewardType");
            totalValue = jsonObj.optInt("totalValue");
            hostId = jsonObj.optString("hostId");
            isBig = jsonObj.optInt("isBig");
            uid = jsonObj.optString("uid");
            uname = jsonObj.optString("uname");
            logo = jsonObj.optString("logo");
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }


    @Override
    public byte[] encode() {
        // Keys match those the byte constructor reads, so a round trip restores the values, except
        // that org.json drops a key whose value is put as null, so a null string field comes back
        // as an empty string.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("rewardValue", rewardValue);
            jsonObj.put("rewardType", rewardType);
            jsonObj.put("totalValue", totalValue);
            jsonObj.put("hostId", hostId);
            jsonObj.put("isBig", isBig);
            jsonObj.put("uid", uid);
            jsonObj.put("uname", uname);
            jsonObj.put("logo", logo);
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
     * Ints and strings are interleaved in a fixed order with hostId fourth, and the Parcel
     * constructor reads them back in the same sequence; moving or adding a field on one side only
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, rewardValue);
        ParcelUtils.writeToParcel(dest, rewardType);
        ParcelUtils.writeToParcel(dest, totalValue);
        ParcelUtils.writeToParcel(dest, hostId);
        ParcelUtils.writeToParcel(dest, isBig);
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, uname);
        ParcelUtils.writeToParcel(dest, logo);
        writeCommonDataToParcel(dest);
    }

    public MaskGameRewardMsgContent(Parcel in) {
        rewardValue = ParcelUtils.readIntFromParcel(in);
        rewardType = ParcelUtils.readIntFromParcel(in);
        totalValue = ParcelUtils.readIntFromParcel(in);
        hostId = ParcelUtils.readFromParcel(in);
        isBig = ParcelUtils.readIntFromParcel(in);
        uid = ParcelUtils.readFromParcel(in);
        uname = ParcelUtils.readFromParcel(in);
        logo = ParcelUtils.readFromParcel(in);
        readCommonDataFromParcel(in);
    }


    /**
     * Android's Parcelable mechanism looks up this public static field; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<MaskGameRewardMsgContent> CREATOR = new Parcelable.Creator<MaskGameRewardMsgContent>() {
        public MaskGameRewardMsgContent createFromParcel(Parcel source) {
            return new MaskGameRewardMsgContent(source);
        }

        public MaskGameRewardMsgContent[] newArray(int size) {
            return new MaskGameRewardMsgContent[size];
        }
    };

    public int getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(int totalValue) {
        this.totalValue = totalValue;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public int getIsBig() {
        return isBig;
    }

    public void setIsBig(int isBig) {
        this.isBig = isBig;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns 1.0 whatever strength is passed; probabilityOfSend below does the same for every
     * count.
     */
    @Override
    public double probabilityOfShow(int strength) {
        return 1.0D;
    }

    @Override
    public double probabilityOfSend(int count) {
        return 1.0D;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
