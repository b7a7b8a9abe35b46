/*
 * Carries a diamond balance change, made of a gold amount and a type code, as a message whose send
 * and show probability hooks both return 0. The two integers travel as a UTF-8 JSON object with
 * keys gold and type, or through a Parcel in the order gold, type, then common data. The Parcel
 * constructor must read in that same order. toString reports only the two integers.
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
 * 钻石变更
 */
@MessageTag(value = "app:usergoldchangemsg", flag = 3)
public class UserGoldChangeMsgContent extends BaseContent {
    private int gold;

    // 类型
    private int type;
    // 类型常量
    public static int TYPE_CASTAL = 1;

    /**
     * The no-argument form leaves gold and type at 0; fill them with the setters before calling
     * encode.
     */
    public UserGoldChangeMsgContent() {
    }

    @Override
    public double probabilityOfSend(int userCount) {
        return 0;
    }

    @Override
    public double probabilityOfShow(int userCount) {
        return 0;
    }

    public UserGoldChangeMsgContent(Parcel in) {
        // Both integers are read before the common data, matching writeToParcel.
        this.gold = ParcelUtils.readIntFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // gold and type are primitives, so both keys are always present in the output, even
            // when their value is 0.
            jsonObject.put("gold", gold);
            jsonObject.put("type", type);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserGoldChangeMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing or non-numeric gold or type key decodes as 0, the same as an explicit
            // zero.
            this.gold = jsonObject.optInt("gold");
            this.type = jsonObject.optInt("type");

            readCommonDataFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.gold);
        ParcelUtils.writeToParcel(dest, this.type);
        writeCommonDataToParcel(dest);
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<UserGoldChangeMsgContent> CREATOR = new Parcelable.Creator<UserGoldChangeMsgContent>() {
        @Override
        public UserGoldChangeMsgContent createFromParcel(Parcel source) {
            return new UserGoldChangeMsgContent(source);
        }

        @Override
        public UserGoldChangeMsgContent[] newArray(int size) {
            return new UserGoldChangeMsgContent[size];
        }
    };

    @Override
    public String toString() {
        return "UserGoldChangeMsgContent{" +
                "gold=" + gold +
                ", type=" + type +
                '}';
    }
}
