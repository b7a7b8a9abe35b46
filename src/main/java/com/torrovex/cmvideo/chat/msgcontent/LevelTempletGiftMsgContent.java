/*
 * Carries a ranked-match gift update as an IM message payload: a user id, current life, current
 * level, a gap value and the user's own gold. encode() turns these fields plus BaseContent's
 * common data into UTF-8 JSON bytes, and the byte[] constructor parses them back. writeToParcel
 * and the Parcel constructor, reached through CREATOR, copy the same fields through an Android
 * Parcel. In both paths the subclass fields come first and the common data last, and the Parcel
 * reader must take values in exactly the order the writer put them.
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
 * 排位赛礼物消息
 */
@MessageTag(
        flag = 3
        , value = "app:templetgiftmsgcontent")
public class LevelTempletGiftMsgContent extends BaseContent {

    private String sUid;
    private int curLife;
    private int curLevel;
    //大于自身的gap值
    private int topOneGold;
    private int myGold;



    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("sUid", sUid);
            object.put("curLife", curLife);
            object.put("curLevel", curLevel);
            // The topOneGold field goes out under the key topOneGap, which is the first key the
            // byte[] constructor looks for, so encode and decode round-trip.
            object.put("topOneGap", topOneGold);
            object.put("myGold", myGold);
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        // Reached only if the UTF-8 conversion throws; UTF-8 is a required charset, so callers
        // normally get bytes.
        return null;
    }

    public LevelTempletGiftMsgContent() {
    }

    public LevelTempletGiftMsgContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);

            sUid = obj.optString("sUid");
            curLife = obj.optInt("curLife");
            curLevel = obj.optInt("curLevel");
            // Lookup order is topOneGap, then topOneGold, then 0: {"topOneGold":300} gives 300,
            // {"topOneGap":120,"topOneGold":300} gives 120, and a payload with neither gives 0.
            topOneGold = obj.optInt("topOneGap", obj.optInt("topOneGold", 0));
            myGold = obj.optInt("myGold", 0);
            readCommonDataFromJson(obj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Five values in this exact order, then the common data; the Parcel constructor reads them
        // back in the same sequence.
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, Integer.valueOf(curLife));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(curLevel));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(topOneGold));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(myGold));

        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<LevelTempletGiftMsgContent> CREATOR = new Parcelable.Creator() {
        public LevelTempletGiftMsgContent createFromParcel(Parcel source) {
            return new LevelTempletGiftMsgContent(source);
        }

        public LevelTempletGiftMsgContent[] newArray(int size) {
            return new LevelTempletGiftMsgContent[size];
        }
    };

    public LevelTempletGiftMsgContent(Parcel in) {
        this.sUid = ParcelUtils.readFromParcel(in);
        this.curLife = ParcelUtils.readIntFromParcel(in);
        this.curLevel = ParcelUtils.readIntFromParcel(in);
        this.topOneGold = ParcelUtils.readIntFromParcel(in);
        this.myGold = ParcelUtils.readIntFromParcel(in);

        readCommonDataFromParcel(in);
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

    public int getTopOneGold() {
        return topOneGold;
    }

    public int getMyGold() {
        return myGold;
    }

    @Override
    public double probabilityOfSend(int size) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int size) {
        return 1;
    }
}
