/*
 * Carries a game-start prompt with a remaining time and a total life count, plus BaseContent
 * common data. The content travels as UTF-8 JSON through encode and the byte[] constructor, and as
 * a Parcel through writeToParcel, the Parcel constructor and CREATOR. Reads on each path follow
 * the order of the matching writes, and the message is always sent and always shown.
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
 * 闯关提示广播消息
 *
 */
@MessageTag(value = "app:passgamestartmsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TempletGameStartMsgContent extends BaseContent {


    private int mLeftTime;
    private int mTotalLife;

    /**
     * mTotalLife stays 0, since this constructor takes no value for it and no setter exists.
     */
    public TempletGameStartMsgContent(int leftTime) {
        this.mLeftTime = leftTime;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("leftTime", mLeftTime);
            writeCommonDataToJson(jsonObj);
            // Key order does not matter in the JSON object, because the decoder reads totalLife by
            // name.
            jsonObj.put("totalLife", mTotalLife);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return null;
    }

    public TempletGameStartMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {

        }

        try {
            JSONObject obj = new JSONObject(jsonString);
            // optInt returns 0 for a missing or non-numeric key, so an absent leftTime or
            // totalLife decodes as 0.
            mLeftTime = obj.optInt("leftTime");
            readCommonDataFromJson(obj);
            mTotalLife = obj.optInt("totalLife");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, mLeftTime);
        ParcelUtils.writeToParcel(dest, mTotalLife);
        writeCommonDataToParcel(dest);
    }

    /**
     * Reads the two ints in the order writeToParcel writes them, with common data last.
     */
    public TempletGameStartMsgContent(Parcel dest) {
        this.mLeftTime = ParcelUtils.readIntFromParcel(dest);
        this.mTotalLife = ParcelUtils.readIntFromParcel(dest);
        readCommonDataFromParcel(dest);
    }

    public static final Parcelable.Creator<TempletGameStartMsgContent> CREATOR = new Parcelable.Creator() {

        public TempletGameStartMsgContent createFromParcel(Parcel source) {
            return new TempletGameStartMsgContent(source);
        }

        public TempletGameStartMsgContent[] newArray(int size) {
            return new TempletGameStartMsgContent[size];
        }
    };

    public int getLeftTime() {
        return mLeftTime;
    }

    public int getTotalLife() {
        return mTotalLife;
    }

    @Override
    public double probabilityOfSend(int onlineCount) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int onlineCount) {
        return 1.0;
    }
}
