/*
 * Carries a mask-game lock-state message, tagged app:halloween2maskmsgcontent. It holds six ints:
 * a lockType, a mask id, a lock time and three separate mask times. encode writes them as UTF-8
 * JSON keyed by field name, plus BaseContent's common data, and the byte[] constructor reads the
 * same keys back. writeToParcel and the Parcel constructor copy the six ints in one fixed order,
 * with common data last. Every field has a setter, so a sender can fill the no-arg instance before
 * encoding.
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

@MessageTag(value = "app:halloween2maskmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MaskGameMaskMsgContent extends BaseContent {

    /**
     * Nothing in this class compares lockType with these values, so any int passes through encode
     * and decode unchanged.
     */
    public static final int TYPE_UNLOCK = 0;//消息类型为解封
    public static final int TYPE_LOCK   = 1;//消息类型为锁定
    public static final int TYPE_DELAY  = 2;//消息类型为延时

    private int lockType;
    private int maskId;
    private int lockTime;

    /**
     * These are three fixed slots, not an array, so the JSON has three flat keys and the Parcel
     * three int entries. Adding a slot means changing encode, both constructors and writeToParcel
     * together.
     */
    private int maskTime1;
    private int maskTime2;
    private int maskTime3;


    public MaskGameMaskMsgContent() {
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lockType", this.lockType);
            jsonObject.put("maskId", this.maskId);
            jsonObject.put("lockTime", this.lockTime);
            jsonObject.put("maskTime1", this.maskTime1);
            jsonObject.put("maskTime2", this.maskTime2);
            jsonObject.put("maskTime3", this.maskTime3);
            this.writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With only int fields, a failed parse leaves every field at 0, which equals TYPE_UNLOCK for
     * lockType. On success, a missing key also reads as 0. For example, {"lockType":1,"maskId":3}
     * gives lockType 1, maskId 3 and every other field 0.
     */
    public MaskGameMaskMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.lockType = jsonObj.optInt("lockType");
            this.maskId = jsonObj.optInt("maskId");
            this.lockTime = jsonObj.optInt("lockTime");

            this.maskTime1 = jsonObj.optInt("maskTime1");
            this.maskTime2 = jsonObj.optInt("maskTime2");
            this.maskTime3 = jsonObj.optInt("maskTime3");

            this.readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * The six reads follow writeToParcel's order exactly, with common data last. Swapping any two
     * writes or reads silently exchanges their values.
     */
    public MaskGameMaskMsgContent(Parcel in) {
        this.lockType = ParcelUtils.readIntFromParcel(in);
        this.maskId = ParcelUtils.readIntFromParcel(in);
        this.lockTime = ParcelUtils.readIntFromParcel(in);

        this.maskTime1 = ParcelUtils.readIntFromParcel(in);
        this.maskTime2 = ParcelUtils.readIntFromParcel(in);
        this.maskTime3 = ParcelUtils.readIntFromParcel(in);

        this.readCommonDataFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.lockType);
        ParcelUtils.writeToParcel(dest, this.maskId);
        ParcelUtils.writeToParcel(dest, this.lockTime);

        ParcelUtils.writeToParcel(dest, this.maskTime1);
        ParcelUtils.writeToParcel(dest, this.maskTime2);
        ParcelUtils.writeToParcel(dest, this.maskTime3);

        this.writeCommonDataToParcel(dest);
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public int getLockTime() {
        return lockTime;
    }

    public void setLockTime(int lockTime) {
        this.lockTime = lockTime;
    }

    public int getMaskTime1() {
        return maskTime1;
    }

    public void setMaskTime1(int maskTime1) {
        this.maskTime1 = maskTime1;
    }

    public int getMaskTime2() {
        return maskTime2;
    }

    public void setMaskTime2(int maskTime2) {
        this.maskTime2 = maskTime2;
    }

    public int getMaskTime3() {
        return maskTime3;
    }

    public void setMaskTime3(int maskTime3) {
        this.maskTime3 = maskTime3;
    }

    /**
     * Android's Parcel machinery uses this static field to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MaskGameMaskMsgContent> CREATOR = new Parcelable.Creator() {
        public MaskGameMaskMsgContent createFromParcel(Parcel source) {
            return new MaskGameMaskMsgContent(source);
        }

        public MaskGameMaskMsgContent[] newArray(int size) {
            return new MaskGameMaskMsgContent[size];
        }
    };
}
