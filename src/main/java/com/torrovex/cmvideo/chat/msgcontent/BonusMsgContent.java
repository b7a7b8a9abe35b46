/*
 * Carries a bonus event from one user as chat message content registered as counted and persisted:
 * id, nickname, logo, gold amount, bonus id, a permill value and three coin fields. The same
 * fields travel two ways. encode and the byte-array constructor use UTF-8 JSON, while
 * writeToParcel and the Parcel constructor use a fixed field order, and each path ends with the
 * base class's common data. Send and show probabilities are always 1. The isNeedAddMessage and
 * isNewChest flags are in neither form, so a decoded or unparceled copy starts with true and
 * false.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcelable.Creator;

import android.os.Parcel;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:bonusmsgcontent", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class BonusMsgContent extends BaseContent {

    private String mUserId;

    private String mUserNickname;

    private String mUserLogoUrl;

    private int mGold;

    private String mBonusId;

    private int mPermill;

    private boolean isNeedAddMessage = true;

    private boolean isNewChest = false;

    private String coin_desc;
    private int coin_type;
    private String redpkt_url;

    /**
     * Returns an empty string for a null id, so encode and writeToParcel never pass null for this
     * field; the nickname and logo getters below do the same.
     */
    public String getUserId() {
        return (mUserId != null) ? mUserId : "";
    }

    public String getUserNickname() {
        return (mUserNickname != null) ? mUserNickname : "";
    }

    public String getUserLogoUrl() {
        return (mUserLogoUrl != null) ? mUserLogoUrl : "";
    }

    public int getGold() {
        return mGold;
    }

    /**
     * Unlike the user getters, this returns null as is. encode then drops the key, because
     * JSONObject.put removes the mapping for a null value, and the byte-array constructor reads it
     * back as an empty string.
     */
    public String getBonusId() {
        return mBonusId;
    }

    public int getPermill() {
        return mPermill;
    }

    public boolean isNeedAddMessage() {
        return isNeedAddMessage;
    }

    public void setIsNeedAddMessage(boolean needAdd) {
        this.isNeedAddMessage = needAdd;
    }

    public boolean isNewChest() {
        return isNewChest;
    }

    public void setNewChest(boolean isNewChest) {
        this.isNewChest = isNewChest;
    }

    public static final Creator<BonusMsgContent> CREATOR = new Creator<BonusMsgContent>() {
        @Override
        public BonusMsgContent createFromParcel(Parcel source) {
            return new BonusMsgContent(source);
        }

        @Override
        public BonusMsgContent[] newArray(int size) {
            return new BonusMsgContent[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: gold, id, nickname, logo, bonus id,
     * permill, coin_desc, coin_type, redpkt_url, then common data. Adding or moving a field needs
     * the same change in both places, or every later value is misread.
     */
    public BonusMsgContent(Parcel in) {
        mGold = ParcelUtils.readIntFromParcel(in);
        mUserId = ParcelUtils.readFromParcel(in);
        mUserNickname = ParcelUtils.readFromParcel(in);
        mUserLogoUrl = ParcelUtils.readFromParcel(in);

        mBonusId = ParcelUtils.readFromParcel(in);
        mPermill = ParcelUtils.readIntFromParcel(in);

        coin_desc = ParcelUtils.readFromParcel(in);
        coin_type = ParcelUtils.readIntFromParcel(in);
        redpkt_url = ParcelUtils.readFromParcel(in);

        readCommonDataFromParcel(in);
    }

    public BonusMsgContent(String id, String nickname, String logoUrl, int gold, String bonusId, int permill, String coin_desc, int coin_type, String redpkt_url) {
        mUserId = id;
        mUserNickname = nickname;
        mUserLogoUrl = logoUrl;
        mGold = gold;
        mBonusId = bonusId;
        mPermill = permill;

        this.coin_desc = coin_desc;
        this.coin_type = coin_type;
        this.redpkt_url = redpkt_url;
    }

    /**
     * Expects non-null UTF-8 JSON bytes. Missing keys fall back to gold 0, permill 1000, empty
     * strings and coin_type 0; for example {"gold":5} gives gold 5, permill 1000 and uid "". If
     * the text is not a JSON object, the exception is caught and every field keeps its Java
     * default, so permill is 0 rather than 1000.
     */
    public BonusMsgContent(byte[] bytes) {

        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            mGold = jsonObject.optInt("gold", 0);
            mUserId = jsonObject.optString("uid", "");
            mUserNickname = jsonObject.optString("name", "");
            mUserLogoUrl = jsonObject.optString("logo", "");
            mBonusId = jsonObject.optString("bonusid", "");
            mPermill = jsonObject.optInt("permill", 1000);

            coin_desc = jsonObject.optString("coin_desc");
            coin_type = jsonObject.optInt("coin_type");
            redpkt_url = jsonObject.optString("redpkt_url");

            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public double probabilityOfSend(int mode) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int mode) {
        return 1;
    }

    /**
     * Writes the same keys the byte-array constructor reads, so encoding then decoding keeps every
     * serialized field. A null bonus id or coin string comes back empty.
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("gold", getGold());
            jsonObject.put("uid", getUserId());
            jsonObject.put("name", getUserNickname());
            jsonObject.put("logo", getUserLogoUrl());
            jsonObject.put("bonusid", getBonusId());
            jsonObject.put("permill", getPermill());

            jsonObject.put("coin_desc", getCoin_desc());
            jsonObject.put("coin_type", getCoin_type());
            jsonObject.put("redpkt_url", getRedpkt_url());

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


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getGold());
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getUserNickname());
        ParcelUtils.writeToParcel(dest, getUserLogoUrl());
        ParcelUtils.writeToParcel(dest, getBonusId());
        ParcelUtils.writeToParcel(dest, getPermill());

        ParcelUtils.writeToParcel(dest, getCoin_desc());
        ParcelUtils.writeToParcel(dest, getCoin_type());
        ParcelUtils.writeToParcel(dest, getRedpkt_url());

        writeCommonDataToParcel(dest);
    }

    public String getCoin_desc() {
        return coin_desc;
    }

    public String getRedpkt_url() {
        return redpkt_url;
    }

    public void setRedpkt_url(String redpkt_url) {
        this.redpkt_url = redpkt_url;
    }

    public void setCoin_desc(String coin_desc) {
        this.coin_desc = coin_desc;
    }

    public int getCoin_type() {
        return coin_type;
    }

    public void setCoin_type(int coin_type) {
        this.coin_type = coin_type;
    }
}
