/*
 * Carries a user id and an int agree code, converting them to and from UTF-8 JSON bytes and an
 * Android Parcel, with the base class's common data after them on both routes. The code is stored
 * as given and exposed only as a boolean through getIsAgree; the two public constants name the
 * values 0 and 1.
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

@MessageTag(value = "app:interactpreviewmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractPreviewMsgContent extends BaseContent implements Parcelable {
    public static final int PREVIEW_DISAGREE = 0;
    public static final int PREVIEW_AGGREE = 1;

    private String uid;
    private int isAgree = 0;

    /**
     * Must read uid, then isAgree, then the common data, mirroring writeToParcel exactly, or every
     * later value is misread.
     */
    public InteractPreviewMsgContent(Parcel in) {
        this.uid = ParcelUtils.readFromParcel(in);
        this.isAgree = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    public static final Creator<InteractPreviewMsgContent> CREATOR = new Creator<InteractPreviewMsgContent>() {
        @Override
        public InteractPreviewMsgContent createFromParcel(Parcel source) {
            return new InteractPreviewMsgContent(source);
        }

        @Override
        public InteractPreviewMsgContent[] newArray(int size) {
            return new InteractPreviewMsgContent[size];
        }
    };

    /**
     * agreed is stored without checking that it is one of the two constants.
     */
    public InteractPreviewMsgContent(String id, int agreed) {
        this.uid = id;
        this.isAgree = agreed;
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            // A null uid makes put drop the key, so the receiver's optString yields an empty
            // string instead of null.
            json.put("uid", uid);
            json.put("isAgree", isAgree);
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
    public InteractPreviewMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            uid = json.optString("uid", "");
            // A missing isAgree decodes to 0, which getIsAgree reports as false.
            isAgree = json.optInt("isAgree", 0);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, isAgree);
        writeCommonDataToParcel(dest);
    }

    public String getUid() {
        return uid;
    }

    /**
     * True only for PREVIEW_AGGREE; 0 and any other code, for example 2, both give false, so a
     * caller cannot tell an unknown code from a disagreement.
     */
    public boolean getIsAgree() {
        return isAgree == PREVIEW_AGGREE;
    }
}
