/*
 * Holds a chat payload of a message type, forbid text, user id, nickname, video id and interval,
 * and converts it to and from UTF-8 JSON bytes for the messaging library and to and from Android
 * parcels. Each path handles these six fields first and the inherited common data last. Each
 * reader takes them back in the same order its writer produced them.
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
 * The tag string is the type name the messaging library uses to match incoming payloads to this
 * class and its byte-array constructor.
 */
@MessageTag(value = "app:globalforbidmsgcontent", flag = 3)
public class GlobalForbidMsgContent extends BaseContent {
    public int sMsgType;
    public String sForbidContent;
    public String uId;
    public String sNickName;
    public String sVideoId;
    public int sInterval;

    @Override
    public byte[] encode() {
        JSONObject sJo = new JSONObject();
        try {
            sJo.put("msgtype", sMsgType);
            sJo.put("forbidcontent", sForbidContent);
            sJo.put("uid", uId);
            sJo.put("nickname", sNickName);
            sJo.put("videoid", sVideoId);
            sJo.put("interval", sInterval);
            // Runs after this class's own keys so the shared data lands in the same JSON object.
            // If a put throws, the exception is dropped and the bytes hold only the keys put
            // before it.
            writeCommonDataToJson(sJo);
        } catch (JSONException e) {
            e.getMessage();
        }

        String sJsonString = sJo.toString();
        try {
            // The null return below is reached only if the UTF-8 charset is unsupported, and Java
            // always provides UTF-8.
            return sJsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcels carry no field names, so this order must match the parcel constructor exactly:
        // type, text, uid, nickname, video id, interval, then common data.
        ParcelUtils.writeToParcel(parcel, sMsgType);
        ParcelUtils.writeToParcel(parcel, sForbidContent);
        ParcelUtils.writeToParcel(parcel, uId);
        ParcelUtils.writeToParcel(parcel, sNickName);
        ParcelUtils.writeToParcel(parcel, sVideoId);
        ParcelUtils.writeToParcel(parcel, sInterval);
        writeCommonDataToParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GlobalForbidMsgContent(Parcel sParcel) {
        sMsgType = ParcelUtils.readIntFromParcel(sParcel);
        sForbidContent = ParcelUtils.readFromParcel(sParcel);
        uId = ParcelUtils.readFromParcel(sParcel);
        sNickName = ParcelUtils.readFromParcel(sParcel);
        sVideoId = ParcelUtils.readFromParcel(sParcel);
        sInterval = ParcelUtils.readIntFromParcel(sParcel);
        readCommonDataFromParcel(sParcel);
    }

    public GlobalForbidMsgContent(int msgtype, String forbidcontent,String uid, String nickname, String videoid, int interval) {
        sMsgType = msgtype;
        sForbidContent = forbidcontent;
        uId = uid;
        sNickName = nickname;
        sVideoId = videoid;
        sInterval = interval;
    }

    public GlobalForbidMsgContent(byte[] sMsg) {
        String sJsonString = null;
        try {
            sJsonString = new String(sMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject sJo = new JSONObject(sJsonString);
            sMsgType = sJo.getInt("msgtype");
            // msgtype, forbidcontent and uid are required. A missing key throws, the catch stops
            // parsing, and every later field keeps its default. For example, encoding with a null
            // forbid text drops that key, so decoding sets sMsgType only and leaves uId, nickname
            // and video id null and interval 0.
            sForbidContent = sJo.getString("forbidcontent");
            uId = sJo.getString("uid");
            // These optional keys fall back to an empty string when absent, or to 0 for interval.
            sNickName = sJo.optString("nickname");
            sVideoId = sJo.optString("videoid");
            sInterval = sJo.optInt("interval", 0);
            readCommonDataFromJson(sJo);
        } catch (JSONException e) {
            e.getMessage();
        }
    }
    public static final Parcelable.Creator<GlobalForbidMsgContent> CREATOR = new Parcelable.Creator<GlobalForbidMsgContent>() {
        public GlobalForbidMsgContent createFromParcel(Parcel source) {
            return new GlobalForbidMsgContent(source);
        }

        public GlobalForbidMsgContent[] newArray(int size) {
            return new GlobalForbidMsgContent[size];
        }
    };

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1;
    }
}
