/*
 * Carries a ranked-match start notice: current life, level, time left, the anchor's rank, the rank
 * total and a game-end flag, all ints. encode() writes these plus BaseContent's common data as
 * UTF-8 JSON, and the byte[] constructor reads them back by the same keys. writeToParcel and the
 * Parcel constructor, used through CREATOR, move the six ints and then the common data through a
 * Parcel. The Parcel reader relies on the writer's exact order. No constructor takes field values,
 * so outgoing instances keep the zero defaults unless they are built from bytes or a Parcel.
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
 * 排位赛开始消息
 */
@MessageTag(
        flag = 3
        , value = "app:templetgamestartmsgcontent")
public class LevelTempletStartMsgContent extends BaseContent {

    private int curLife;
    private int curLevel;
    private int leftTime;
    private int mAnchorRank;
    private int mRankTotal;
    private int gameEnd;



    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("curLife", curLife);
            object.put("curLevel", curLevel);
            object.put("leftTime", leftTime);
            object.put("anchorRank", mAnchorRank);
            // mRankTotal is stored under anchorTotal, the same key the byte[] constructor reads at
            // the decode step.
            object.put("anchorTotal", mRankTotal);
            object.put("gameEnd", gameEnd);
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        // Reached only if the UTF-8 conversion throws.
        return null;
    }

    public LevelTempletStartMsgContent() {
    }

    /**
     * Each field comes from a key by optInt, so an absent or non-numeric key gives 0 instead of
     * failing the whole parse.
     */
    public LevelTempletStartMsgContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);

            curLife = obj.optInt("curLife");
            curLevel = obj.optInt("curLevel");
            leftTime = obj.optInt("leftTime");
            mAnchorRank = obj.optInt("anchorRank");
            // Only anchorTotal is consulted; a payload that puts the total under rankTotal decodes
            // as 0.
            mRankTotal = obj.optInt("anchorTotal");
            gameEnd = obj.optInt("gameEnd");
            readCommonDataFromJson(obj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Six ints in fixed order, then common data; the Parcel constructor must read them
        // identically.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(curLife));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(curLevel));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(leftTime));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(mAnchorRank));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(mRankTotal));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(gameEnd));

        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<LevelTempletStartMsgContent> CREATOR = new Parcelable.Creator() {
        public LevelTempletStartMsgContent createFromParcel(Parcel source) {
            return new LevelTempletStartMsgContent(source);
        }

        public LevelTempletStartMsgContent[] newArray(int size) {
            return new LevelTempletStartMsgContent[size];
        }
    };

    /**
     * Mirrors writeToParcel: reordering either side shifts every later value, including the common
     * data.
     */
    public LevelTempletStartMsgContent(Parcel in) {
        this.curLife = ParcelUtils.readIntFromParcel(in);
        this.curLevel = ParcelUtils.readIntFromParcel(in);
        this.leftTime = ParcelUtils.readIntFromParcel(in);
        this.mAnchorRank = ParcelUtils.readIntFromParcel(in);
        this.mRankTotal = ParcelUtils.readIntFromParcel(in);
        this.gameEnd = ParcelUtils.readIntFromParcel(in);

        readCommonDataFromParcel(in);
    }


    public int getCurLife() {
        return curLife;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public int getmAnchorRank() {
        return mAnchorRank;
    }

    public int getRankTotal() {
        return mRankTotal;
    }

    public int getGameEnd() {
        return gameEnd;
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
