/*
 * Carries a gift update as IM message content: the sUid string and the curLife, topOneGold and
 * myGold ints. The fields travel as UTF-8 JSON through encode and the byte[] constructor, and as a
 * Parcel through writeToParcel and the Parcel constructor via CREATOR, with the inherited common
 * data last on both paths. The class exposes getters only, and both probability overrides return
 * 1.0.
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
 * 星球送礼消息
 */
@MessageTag(value = "app:planetgiftmsgcontent", flag = 3)
public class PlanetGiftMsgContent extends BaseContent{

    private String sUid;
    private int curLife;
    private int topOneGold;
    private int myGold;

    public PlanetGiftMsgContent(){

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        // encode writes topOneGold under key "topOneGap"; the byte constructor reads that key, or
        // "topOneGold" when it is absent, so the value survives a JSON round trip.
        try {
            jsonObj.put("sUid", sUid);
            jsonObj.put("curLife", curLife);
            jsonObj.put("topOneGap", topOneGold);
            jsonObj.put("myGold", myGold);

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
     * Decodes the bytes as UTF-8 JSON; a missing sUid becomes an empty string and missing ints
     * become 0.
     */
    public PlanetGiftMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        // Only unparseable text throws here; the JSONException is swallowed, leaving sUid null and
        // the ints 0.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            sUid = jsonObj.optString("sUid");
            curLife = jsonObj.optInt("curLife");
            // The fallback optInt is evaluated first and used only when "topOneGap" is absent:
            // {"topOneGap":20,"topOneGold":50} gives 20, {"topOneGold":50} gives 50, and neither
            // key gives 0.
            topOneGold = jsonObj.optInt("topOneGap", jsonObj.optInt("topOneGold", 0));
            myGold = jsonObj.optInt("myGold", 0);
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * The string sUid goes first, then curLife, topOneGold and myGold, then common data; the
     * Parcel constructor must read the same order, string first.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, curLife);
        ParcelUtils.writeToParcel(dest, topOneGold);
        ParcelUtils.writeToParcel(dest, myGold);
        writeCommonDataToParcel(dest);
    }

    public PlanetGiftMsgContent(Parcel in) {
        sUid = ParcelUtils.readFromParcel(in);
        curLife = ParcelUtils.readIntFromParcel(in);
        topOneGold = ParcelUtils.readIntFromParcel(in);
        myGold = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    /**
     * Parcelable factory that delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PlanetGiftMsgContent> CREATOR = new Parcelable.Creator<PlanetGiftMsgContent>() {
        public PlanetGiftMsgContent createFromParcel(Parcel source) {
            return new PlanetGiftMsgContent(source);
        }

        public PlanetGiftMsgContent[] newArray(int size) {
            return new PlanetGiftMsgContent[size];
        }
    };

    public String getsUid() {
        return sUid;
    }

    public int getCurLife() {
        return curLife;
    }

    public int getTopOneGold() {
        return topOneGold;
    }

    public int getMyGold() {
        return myGold;
    }

    /**
     * Returns 1.0 for any argument, as does probabilityOfShow below.
     */
    @Override
    public double probabilityOfSend(int strength) {
        return 1.0D;
    }

    @Override
    public double probabilityOfShow(int count) {
        return 1.0D;
    }
}
