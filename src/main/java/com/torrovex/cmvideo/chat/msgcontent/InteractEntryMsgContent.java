/*
 * Carries one user's join or leave notice together with that user's id, nickname, avatar URL, a
 * contribution figure, a verification type and current experience. The boolean constructors fill
 * the profile from the current account in AccountManager, while the seven-argument constructor
 * takes every value explicitly. encode and the byte-array constructor convert to and from UTF-8
 * JSON, and writeToParcel and the Parcel constructor convert to and from a Parcel. The common
 * base-class data comes last in both forms. Show and send probabilities are fixed at 1.0.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:interactentrymsgcontent", flag = 3)
public class InteractEntryMsgContent extends BaseContent {
    /**
     * Values of msgType. A decoded message without a msgType key reads as 0, which is
     * InteractEntryMsgTypeJoin.
     */
    public static final int InteractEntryMsgTypeJoin = 0;
    public static final int InteractEntryMsgTypeLeave= 1;

    private int msgType;
    private String uid;
    private String nickName;
    private String faceUrl;
    /*贡献值*/
    private long contribution;
    private int  verify_type;
    private long currentExp;

    public InteractEntryMsgContent(int msgType, String uid, String nickName, String faceUrl, long contribution, int verify_type, long currentExp) {
        this.msgType = msgType;
        this.uid = uid;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.contribution = contribution;
        this.verify_type = verify_type;
        this.currentExp = currentExp;
    }

    /**
     * Copies id, nickname, face, verification and experience from the current account when the
     * message is built, so later account changes do not reach it. It also calls setIsMine(true),
     * which the seven-argument constructor does not. getCurrentAccount() must return an account,
     * because its fields are read directly.
     */
    public InteractEntryMsgContent(boolean isJoin, long contribution) {
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        this.msgType = isJoin ? InteractEntryMsgTypeJoin : InteractEntryMsgTypeLeave;
        this.uid = accountInfo.userId;
        this.nickName = accountInfo.nickname;
        this.faceUrl = accountInfo.face;
        this.contribution = contribution;
        this.verify_type = accountInfo.isVerified;
        this.currentExp = accountInfo.curExp;
        setIsMine(true);
    }

    /**
     * Same as the two-argument form with contribution 0; setContribution can change it before
     * encode.
     */
    public InteractEntryMsgContent(boolean isJoin) {
        this(isJoin, 0);
    }

    public void setContribution(long contribution) {
        this.contribution = contribution;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("msgType", this.msgType);
            jsonObj.put("uid", uid);
            jsonObj.put("nickName", nickName);
            jsonObj.put("faceUrl", faceUrl);
            jsonObj.put("contribution", contribution);
            jsonObj.put("verify_type", verify_type);
            jsonObj.put("currentExp", currentExp);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        String toStr = jsonObj.toString();

        try {
            return toStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msgType);
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, nickName);
        ParcelUtils.writeToParcel(dest, faceUrl);
        // contribution and currentExp are longs and must be read back with readLongFromParcel, as
        // the Parcel constructor does. Reading them as ints would shift every value after them.
        ParcelUtils.writeToParcel(dest, contribution);
        ParcelUtils.writeToParcel(dest, verify_type);
        ParcelUtils.writeToParcel(dest, currentExp);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<InteractEntryMsgContent> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new InteractEntryMsgContent[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new InteractEntryMsgContent(source);
        }
    };

    public InteractEntryMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt and optLong give 0 for absent numeric keys, and the string reads fall back to
            // "". A payload such as {"uid":"7"} therefore decodes as a join with contribution 0
            // and an empty nickname.
            this.msgType = json.optInt("msgType");
            this.uid = json.optString("uid", "");
            this.nickName = json.optString("nickName", "");
            this.faceUrl = json.optString("faceUrl", "");
            this.contribution = json.optLong("contribution");
            this.verify_type = json.optInt("verify_type");
            this.currentExp = json.optLong("currentExp");
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public InteractEntryMsgContent(Parcel dest) {
        this.msgType = ParcelUtils.readIntFromParcel(dest);
        this.uid = ParcelUtils.readFromParcel(dest);
        this.nickName = ParcelUtils.readFromParcel(dest);
        this.faceUrl = ParcelUtils.readFromParcel(dest);
        this.contribution = ParcelUtils.readLongFromParcel(dest);
        this.verify_type = ParcelUtils.readIntFromParcel(dest);
        this.currentExp = ParcelUtils.readLongFromParcel(dest);
        readCommonDataFromParcel(dest);
    }

    public int getMsgType() {
        return msgType;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getContribution() {
        return contribution;
    }

    /**
     * Returns verify_type, which the account-based constructors copy from accountInfo.isVerified.
     */
    public int getVerifyType() {
        return verify_type;
    }

    public long getCurrentExp() {
        return currentExp;
    }

    public int describeContents() {
        return 0;
    }

    public double probabilityOfSend(int i) {
        return 1.0D;
    }

    public double probabilityOfShow(int i) {
        return 1.0D;
    }
}
