/*
 * Carries a gift announcement as a chat payload. It holds anchor and sender ids and names, a video
 * id, a gift id and name, a price and a giftStall index. encode writes all nine fields plus the
 * base data as UTF-8 JSON, and the byte[] constructor reads them back with strict getters that
 * throw on a missing key. writeToParcel and the Parcel constructor move the same fields in a fixed
 * order. Both probabilities are 1. toString renders the nine fields as text without the base-class
 * data. Instances come only from bytes or a Parcel, since no other constructor exists, and setters
 * then adjust fields.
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

@MessageTag(flag = 3, value = "app:wordgiftmsgcontent")
public class GiftWorldMsgContent extends BaseContent {
    public static final Parcelable.Creator<GiftWorldMsgContent> CREATOR = new Parcelable.Creator<GiftWorldMsgContent>() {

        @Override
        public GiftWorldMsgContent createFromParcel(Parcel source) {
            return new GiftWorldMsgContent(source);
        }

        @Override
        public GiftWorldMsgContent[] newArray(int size) {
            return new GiftWorldMsgContent[size];
        }
    };
    /**
     * None of these fields has an initializer, so the strings start null and the ints 0 until a
     * constructor or setter fills them.
     */
    private String anchorId;
    private String anchorName;
    private String senderId;
    private String senderName;
    private String videoId;
    private String giftId;
    private String giftName;
    private int price;
    private int giftStall;/*对应礼物连击的下标*/

    @Override
    public double probabilityOfShow(int historyMessageCount) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int historyMessageCount) {
        return 1;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // On Android, put with a null value removes the key. The byte[] constructor's
            // getString then throws at that key, so every string field must be non-null here for a
            // full round trip.
            jsonObject.put("anchorId", anchorId);
            jsonObject.put("anchorName", anchorName);
            jsonObject.put("senderId", senderId);
            jsonObject.put("senderName", senderName);
            jsonObject.put("videoId", videoId);
            jsonObject.put("giftId", giftId);
            jsonObject.put("giftName", giftName);
            jsonObject.put("price", price);
            jsonObject.put("giftStall", giftStall);
            // The base class adds its keys after the nine fields, into the same object.
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // The byte[] constructor decodes these bytes with the same charset.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Quotes each string field and prints null fields as the text null. price and giftStall
        // appear unquoted.
        return "GiftWorldMsgContent{" +
                "anchorId='" + anchorId + '\'' +
                ", anchorName='" + anchorName + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderName='" + senderName + '\'' +
                ", videoId='" + videoId + '\'' +
                ", giftId='" + giftId + '\'' +
                ", giftName='" + giftName + '\'' +
                ", price=" + price +
                ", giftStall=" + giftStall +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is the contract with the Parcel constructor: seven strings, then price,
        // giftStall and the base data.
        ParcelUtils.writeToParcel(dest, anchorId);
        ParcelUtils.writeToParcel(dest, anchorName);
        ParcelUtils.writeToParcel(dest, senderId);
        ParcelUtils.writeToParcel(dest, senderName);
        ParcelUtils.writeToParcel(dest, videoId);
        ParcelUtils.writeToParcel(dest, giftId);
        ParcelUtils.writeToParcel(dest, giftName);
        ParcelUtils.writeToParcel(dest, price);
        ParcelUtils.writeToParcel(dest, giftStall);
        writeCommonDataToParcel(dest);
    }

    /**
     * Reads the seven strings, then price and giftStall as ints, then base data, mirroring
     * writeToParcel. Any change to one side must be made to the other.
     */
    public GiftWorldMsgContent(Parcel source) {
        setAnchorId(ParcelUtils.readFromParcel(source));
        setAnchorName(ParcelUtils.readFromParcel(source));
        setSenderId(ParcelUtils.readFromParcel(source));
        setSenderName(ParcelUtils.readFromParcel(source));
        setVideoId(ParcelUtils.readFromParcel(source));
        setGiftId(ParcelUtils.readFromParcel(source));
        setGiftName(ParcelUtils.readFromParcel(source));
        setPrice(ParcelUtils.readIntFromParcel(source));
        setGiftStall(ParcelUtils.readIntFromParcel(source));
        readCommonDataFromParcel(source);
    }

    public GiftWorldMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObject1 = new JSONObject(jsonStr);
            // getString and getInt throw on a missing or mistyped key, and the catch leaves that
            // field and all later ones, including the base data, unset. For example, a payload
            // without "videoId" fills anchorId through senderName, while videoId, both gift
            // fields, price and giftStall stay null or 0.
            setAnchorId(jsonObject1.getString("anchorId"));
            setAnchorName(jsonObject1.getString("anchorName"));
            setSenderId(jsonObject1.getString("senderId"));
            setSenderName(jsonObject1.getString("senderName"));
            setVideoId(jsonObject1.getString("videoId"));
            setGiftId(jsonObject1.getString("giftId"));
            setGiftName(jsonObject1.getString("giftName"));
            setPrice(jsonObject1.getInt("price"));
            setGiftStall(jsonObject1.getInt("giftStall"));
            // Reached only when all nine keys were read without an exception.
            readCommonDataFromJson(jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getGiftStall() {
        return giftStall;
    }

    public void setGiftStall(int giftStall) {
        this.giftStall = giftStall;
    }
}
