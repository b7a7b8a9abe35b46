/*
 * Chat message content with no fields of its own, tagged app:castleordernotify as counted and
 * persisted, that carries only the base-class common data. It encodes that data as UTF-8 JSON and
 * into a Parcel, and both probability hooks return 0.0 for any argument.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单通知消息，接收到此消息，本地不显示
 */
@MessageTag(value = "app:castleordernotify", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CastleOrderNotifyMsgContent extends BaseContent {
    public CastleOrderNotifyMsgContent() {
    }

    /**
     * Unparseable JSON is caught and leaves the common data unread, giving an instance with
     * nothing set.
     */
    public CastleOrderNotifyMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jSONObject = new JSONObject(jsonStr);
            readCommonDataFromJson(jSONObject);
        } catch (JSONException e2) {
            e2.getMessage();
        }
    }


    @Override
    public double probabilityOfSend(int paramInt) {
        return 0.0;
    }

    @Override
    public double probabilityOfShow(int paramInt) {
        return 0.0;
    }

    @Override
    public byte[] encode() {
        JSONObject data = new JSONObject();
        // writeCommonDataToJson is called outside any try, so it throws no checked JSONException,
        // and nothing here calls put directly.
        writeCommonDataToJson(data);
        try {
            return data.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds only common data, so the Parcel constructor reads just that back.
        writeCommonDataToParcel(dest);
    }

    public CastleOrderNotifyMsgContent(Parcel in) {
        readCommonDataFromParcel(in);
    }

    public static final Parcelable.Creator<CastleOrderNotifyMsgContent> CREATOR = new Parcelable.Creator<CastleOrderNotifyMsgContent>() {
        @Override
        public CastleOrderNotifyMsgContent createFromParcel(Parcel source) {
            return new CastleOrderNotifyMsgContent(source);
        }

        @Override
        public CastleOrderNotifyMsgContent[] newArray(int size) {
            return new CastleOrderNotifyMsgContent[size];
        }
    };
}
