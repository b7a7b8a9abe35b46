/*
 * Carries the start signal of a ghost game round as three integers: an animation type, a remaining
 * time and a total life count. The JSON form (encode and the byte[] constructor) and the parcel
 * form (writeToParcel and the Parcel constructor) both hold all three plus the base class's shared
 * data. Each pair keeps its own order. Show and send probabilities are both fixed at 1.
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

@MessageTag(flag = 3, value = "app:ghostgamestartmsg")
public class GhostGameStartMsg extends BaseContent {
    // 0表示新游戏，1表示超人状态未结束遇到发送全局表示，立马取消原来的，开始新的游戏
    private int mAnimationType;
    private int mLeftTime;
    /**
     * Neither the two-argument constructor nor any setter assigns this, so a locally built message
     * carries 0. Only decoding from bytes or a Parcel fills it.
     */
    private int mTotalLife;

    public static final Parcelable.Creator<GhostGameStartMsg> CREATOR = new Parcelable.Creator<GhostGameStartMsg>() {

        @Override
        public GhostGameStartMsg createFromParcel(Parcel source) {
            return new GhostGameStartMsg(source);
        }

        @Override
        public GhostGameStartMsg[] newArray(int size) {
            return new GhostGameStartMsg[size];
        }
    };

    public GhostGameStartMsg(int animationType, int leftTime) {
        this.mAnimationType = animationType;
        this.mLeftTime = leftTime;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("animateType", mAnimationType);
            jsonObj.put("leftTime", mLeftTime);
            // The base keys are added between leftTime and totalLife. JSONObject keys are
            // unordered, so the decoder can still read totalLife after the base data.
            writeCommonDataToJson(jsonObj);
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

    /**
     * If decoding the bytes fails, the exception is dropped and jsonStr stays null.
     */
    public GhostGameStartMsg(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optInt yields 0 for any absent key.
            mAnimationType = jsonObj.optInt("animateType");
            mLeftTime = jsonObj.optInt("leftTime");
            readCommonDataFromJson(jsonObj);
            mTotalLife = jsonObj.optInt("totalLife");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Parcel order is animation type, left time, total life, then base data. The Parcel
     * constructor reads in exactly this order, unlike the JSON path, where the base data sits in
     * the middle.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, mAnimationType);
        ParcelUtils.writeToParcel(dest, mLeftTime);
        ParcelUtils.writeToParcel(dest, mTotalLife);
        writeCommonDataToParcel(dest);
    }

    public GhostGameStartMsg(Parcel source) {
        mAnimationType = ParcelUtils.readIntFromParcel(source);
        mLeftTime = ParcelUtils.readIntFromParcel(source);
        mTotalLife = ParcelUtils.readIntFromParcel(source);
        readCommonDataFromParcel(source);
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    public int getLeftTime() {
        return mLeftTime;
    }

    public int getTotalLife() {
        return mTotalLife;
    }

    @Override
    public double probabilityOfShow(int historyMessageCount) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int historyMessageCount) {
        return 1;
    }
}
