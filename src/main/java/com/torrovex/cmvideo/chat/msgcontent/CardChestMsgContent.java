/*
 * Chat message content carrying a single integer effect, registered under app:bagchestmsg as
 * counted and persisted. The effect travels two ways: as a UTF-8 JSON object built by encode and
 * read back by the byte-array constructor, and through a Parcel written by writeToParcel and read
 * by the Parcel constructor via CREATOR. Both paths put the effect first and the shared base-class
 * data after it.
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
 * 全球福卡宝箱消息
 */
@MessageTag(value = "app:bagchestmsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CardChestMsgContent extends BaseContent {

    /**
     * Four consecutive codes, 500 to 503, each derived from CHEST_TYPE_COIN, so changing the base
     * moves all of them together.
     */
    public static final int CHEST_TYPE_COIN = 500; //金币
    public static final int CHEST_TYPE_STAR = CHEST_TYPE_COIN + 1; //星星
    public static final int CHEST_TYPE_EXP = CHEST_TYPE_COIN + 2; //经验
    public static final int CHEST_TYPE_GIFT = CHEST_TYPE_COIN + 3; //礼物

    public static final Parcelable.Creator<CardChestMsgContent> CREATOR = new Parcelable.Creator<CardChestMsgContent>() {

        @Override
        public CardChestMsgContent createFromParcel(Parcel p) {
            return new CardChestMsgContent(p);
        }

        @Override
        public CardChestMsgContent[] newArray(int size) {
            return new CardChestMsgContent[size];
        }
    };

    private int effect;

    /**
     * Both probabilities are the constant 1.0 and ignore diffTimes.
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
        // A JSONException here is swallowed, so whatever was put before the failure is still
        // encoded below.
        try {
            data.put("effect", effect);
            writeCommonDataToJson(data);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // Returns null only if the runtime lacks UTF-8, which every Java platform must
            // provide.
            return data.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public CardChestMsgContent() {
    }

    public CardChestMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Malformed JSON lands in the catch, leaving effect at 0 and the common data unread; a
        // missing key also gives 0 through optInt.
        try {
            JSONObject jSONObject = new JSONObject(jsonStr);
            this.effect = jSONObject.optInt("effect");
            readCommonDataFromJson(jSONObject);
        } catch (JSONException e2) {
            e2.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this write order must stay identical to the reads in the
        // Parcel constructor.
        ParcelUtils.writeToParcel(dest, effect);
        writeCommonDataToParcel(dest);
    }

    public CardChestMsgContent(Parcel p) {
        effect = ParcelUtils.readIntFromParcel(p);
        readCommonDataFromParcel(p);
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }
}
