/*
 * Carries a single on/off flag for the interaction function. It is encoded as a JSON boolean for
 * the message bytes and as an int in an Android Parcel, with the base class's common data
 * following it on both routes.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:interactswitchmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSwitchMsgContent extends BaseContent implements Parcelable {
    public InteractSwitchMsgContent(boolean isSwitchOn) {
        this.interactFunctionOn = isSwitchOn;
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            json.put("interactFunctionOn", interactFunctionOn);
            writeCommonDataToJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 解析消息体,默认是通过json格式解析
    public InteractSwitchMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing key, or a value that can't be read as a boolean, decodes as off.
            interactFunctionOn = json.optBoolean("interactFunctionOn", false);
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public double probabilityOfSend(int userLevel) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int userLevel) {
        return 1.0;
    }

    public static final Creator<InteractSwitchMsgContent> CREATOR = new Creator<InteractSwitchMsgContent>() {
        @Override
        public InteractSwitchMsgContent createFromParcel(Parcel source) {
            return new InteractSwitchMsgContent(source);
        }

        @Override
        public InteractSwitchMsgContent[] newArray(int size) {
            return new InteractSwitchMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored in the Parcel as the int 1 or 0 and is read back as true for any
        // non-zero int.
        ParcelUtils.writeToParcel(dest, interactFunctionOn ? 1 : 0);
        writeCommonDataToParcel(dest);
    }

    /**
     * Reads the flag before the common data, matching the write order in writeToParcel.
     */
    public InteractSwitchMsgContent(Parcel in) {
        this.interactFunctionOn = ParcelUtils.readIntFromParcel(in) != 0;
        readCommonDataFromParcel(in);
    }

    public boolean isSwitchOn() {
        return interactFunctionOn;
    }

    /**
     * Set only by the constructors and returned by isSwitchOn; defaults to false.
     */
    private boolean interactFunctionOn;
}
