/*
 * Carries a message between a room host and a guest as a chat payload. It holds the room id, the
 * host's id, nickname and avatar URL, the guest's id, a response code, a room type, a solution id
 * and a preview flag. The eight-argument constructor builds an outgoing message, encode turns it
 * into UTF-8 JSON, and the byte-array constructor parses that JSON back. writeToParcel and the
 * Parcel constructor do the same for Parcels. In both forms the base-class common data sits
 * between guestAgreed and roomType, so a new field must be added at the same position on the
 * writing and reading sides.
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

@MessageTag(value = "app:interact2msgcontent", flag = 3)
public class Interact2MsgContent extends BaseContent {
    /**
     * String codes for isPreviewing; the flag travels as a string in both JSON and Parcel form,
     * not as an int.
     */
    public static final String PREVIEW_CLOSE = "0";
    public static final String PREVIEW_OPEN = "1";

    private String roomId;
    private String hostUserId; // 房主 id
    private String hostNickName; // 房主 nick
    private String hostHeadURL; // 房主头像地址
    private String guestUserId; // 观众id
    /**
     * This initializer matters only when parsing fails before the field is assigned; every
     * constructor otherwise sets it.
     */
    private int guestAgreed = -1; // -1 邀请, 0 拒绝, 1 同意, 2 取消
    private int roomType = 0;
    private int solutionId;


    /**
     * The eight-argument constructor never sets this field, so outgoing messages stay at
     * PREVIEW_CLOSE unless setisPreviewing is called before encode.
     */
    private String isPreviewing = PREVIEW_CLOSE;

    public Interact2MsgContent(String roomId, int roomType, int solutionId, String hostUserId, String hostNickName, String hostHeadURL,
                               String guestUserId, int guestAgreed) {
        this.roomId = roomId;
        this.hostUserId = hostUserId;
        this.hostNickName = hostNickName;
        this.hostHeadURL = hostHeadURL;
        this.guestUserId = guestUserId;
        this.guestAgreed = guestAgreed;
        this.roomType = roomType;
        this.solutionId = solutionId;
    }

    public Interact2MsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);

            // Missing string keys decode to empty strings, not null, so callers comparing ids get
            // "" for an absent host or guest.
            this.roomId = json.optString("roomId","");
            this.hostUserId = json.optString("hostUserId","");
            this.hostNickName = json.optString("hostNickName","");
            this.hostHeadURL = json.optString("hostHeadURL","");
            this.guestUserId = json.optString("guestUserId","");
            this.guestAgreed = json.optInt("guestAgreed", -1);
            readCommonDataFromJson(json);
            this.roomType = json.optInt("roomType", 0);
            // Read under the key "solution", matching encode. Renaming the key on one side alone
            // would make solutionId decode as 0.
            this.solutionId = json.optInt("solution", 0);
            this.isPreviewing = json.optString("isPreviewing", PREVIEW_CLOSE);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("roomId", roomId);
            jsonObj.put("hostUserId", hostUserId);
            jsonObj.put("hostNickName", hostNickName);
            jsonObj.put("hostHeadURL", hostHeadURL);
            jsonObj.put("guestUserId", guestUserId);
            jsonObj.put("guestAgreed", guestAgreed);
            writeCommonDataToJson(jsonObj);

            jsonObj.put("roomType", roomType);
            jsonObj.put("solution", solutionId);
            jsonObj.put("isPreviewing", isPreviewing);

        } catch (JSONException e) {
            e.getMessage();
        }

        String jsonstr = jsonObj.toString();

        try {
            return jsonstr.getBytes("UTF-8");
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
        ParcelUtils.writeToParcel(dest, roomId);
        ParcelUtils.writeToParcel(dest, hostUserId);
        ParcelUtils.writeToParcel(dest, hostNickName);
        ParcelUtils.writeToParcel(dest, hostHeadURL);
        ParcelUtils.writeToParcel(dest, guestUserId);
        ParcelUtils.writeToParcel(dest, guestAgreed);
        writeCommonDataToParcel(dest);
        // roomType, solutionId and isPreviewing follow the common data both here and in the Parcel
        // constructor. Moving writeCommonDataToParcel would shift every later read.
        ParcelUtils.writeToParcel(dest, roomType);
        ParcelUtils.writeToParcel(dest, solutionId);
        ParcelUtils.writeToParcel(dest, isPreviewing);
    }

    public static final Parcelable.Creator<Interact2MsgContent> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new Interact2MsgContent[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new Interact2MsgContent(source);
        }
    };

    public Interact2MsgContent(Parcel dest) {
        roomId = ParcelUtils.readFromParcel(dest);
        hostUserId = ParcelUtils.readFromParcel(dest);
        hostNickName = ParcelUtils.readFromParcel(dest);
        hostHeadURL = ParcelUtils.readFromParcel(dest);
        guestUserId = ParcelUtils.readFromParcel(dest);
        guestAgreed = ParcelUtils.readIntFromParcel(dest);
        readCommonDataFromParcel(dest);

        roomType = ParcelUtils.readIntFromParcel(dest);

        solutionId = ParcelUtils.readIntFromParcel(dest);

        isPreviewing = ParcelUtils.readFromParcel(dest);
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public String getHostNickName() {
        return hostNickName;
    }

    public String getHostHeadURL() {
        return hostHeadURL;
    }

    public String getGuestUserId() {
        return guestUserId;
    }

    /**
     * Each check tests one guestAgreed code. A decoded message with guestAgreed 0 gives false here
     * and true from isGuestRefused, and a code outside -1..2 makes all four checks false.
     */
    public boolean isGuestAgreed() {
        return this.guestAgreed == 1;
    }

    public boolean isGuestRefused() {
        return this.guestAgreed == 0;
    }

    public boolean isHostInvitation() {
        return this.guestAgreed == -1;
    }

    public boolean isHostCancelled(){
        return this.guestAgreed == 2;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getSolutionId() {
        return solutionId;
    }

    /**
     * Accepts any string, though only PREVIEW_CLOSE and PREVIEW_OPEN are defined. Decoding falls
     * back to PREVIEW_CLOSE when the key is absent.
     */
    public void setisPreviewing(String preview) {
        this.isPreviewing = preview;
    }

    public String getisPreviewing() {
        return this.isPreviewing;
    }
}
