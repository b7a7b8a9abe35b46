/*
 * Carries a room id and room type, a host's id, nickname and head URL, a guest id and a status
 * code. The same fields move along two routes: as UTF-8 JSON bytes through encode and the byte[]
 * constructor, and as an Android Parcel through writeToParcel and the Parcel constructor. On both
 * routes the base class's common data goes between guestAgreed and roomType, so each reader must
 * keep its writer's order. The status code is read back only through the four is... predicates,
 * and each of them matches exactly one value.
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

@MessageTag(value = "app:interactmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractMsgContent extends BaseContent implements Parcelable {
    private String roomId;
    private String hostUserId;
    private String hostNickName;
    private String hostHeadURL;
    private String guestUserId;
    /**
     * Status code read by the predicates below; it starts at -1, so a payload whose JSON fails to
     * parse still reads as a host invitation.
     */
    private int guestAgreed = -1;
    private int roomType = 0;// 未知区分的就是0

    /**
     * Reads fields in exactly the order writeToParcel writes them, with the common data between
     * guestAgreed and roomType; moving that call on one side only shifts every later value.
     */
    public InteractMsgContent(Parcel in) {
        this.roomId = ParcelUtils.readFromParcel(in);
        this.hostUserId = ParcelUtils.readFromParcel(in);
        this.hostNickName = ParcelUtils.readFromParcel(in);
        this.hostHeadURL = ParcelUtils.readFromParcel(in);
        this.guestUserId = ParcelUtils.readFromParcel(in);
        this.guestAgreed = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
        this.roomType = ParcelUtils.readIntFromParcel(in);
    }

    public static final Creator<InteractMsgContent> CREATOR = new Creator<InteractMsgContent>() {
        @Override
        public InteractMsgContent createFromParcel(Parcel source) {
            return new InteractMsgContent(source);
        }

        @Override
        public InteractMsgContent[] newArray(int size) {
            return new InteractMsgContent[size];
        }
    };

    /**
     * The room type is taken second but is stored and encoded last; string arguments may be null,
     * and encode then leaves their keys out of the JSON.
     */
    public InteractMsgContent(String id, int type, String huid, String hname, String hheadurl, String guid, int agreed) {
        this.roomId = id;
        this.hostUserId = huid;
        this.hostNickName = hname;
        this.hostHeadURL = hheadurl;
        this.guestUserId = guid;
        this.guestAgreed = agreed;
        this.roomType = type;
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key instead of storing it, so a null
            // name or URL is absent from the payload and decodes on the other side as an empty
            // string.
            json.put("roomId", roomId);
            json.put("hostUserId", hostUserId);
            json.put("hostNickName", hostNickName);
            json.put("hostHeadURL", hostHeadURL);
            json.put("guestUserId", guestUserId);
            json.put("guestAgreed", guestAgreed);
            writeCommonDataToJson(json);
            json.put("roomType", roomType);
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
    public InteractMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            // Missing string keys come back as empty strings and a missing guestAgreed as -1; a
            // payload without roomType decodes to room type 0.
            roomId = json.optString("roomId", "");
            hostUserId = json.optString("hostUserId", "");
            hostNickName = json.optString("hostNickName", "");
            hostHeadURL = json.optString("hostHeadURL", "");
            guestUserId = json.optString("guestUserId", "");
            guestAgreed = json.optInt("guestAgreed", -1);
            readCommonDataFromJson(json);
            roomType = json.optInt("roomType", 0);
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
        ParcelUtils.writeToParcel(dest, roomId);
        ParcelUtils.writeToParcel(dest, hostUserId);
        ParcelUtils.writeToParcel(dest, hostNickName);
        ParcelUtils.writeToParcel(dest, hostHeadURL);
        ParcelUtils.writeToParcel(dest, guestUserId);
        ParcelUtils.writeToParcel(dest, guestAgreed);
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, roomType);
    }

    public String getRoomId() {
        return roomId;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public String getHostNickName() {
        return hostNickName;
    }

    public String getHostHeadURL() {
        return hostHeadURL;
    }

    public String getGuestUserId() {
        return guestUserId;
    }

    /**
     * Each predicate matches a single code, so a value outside -1..2, such as 3, makes all four
     * return false.
     */
    public boolean isGuestAgreed() {
        return guestAgreed == 1;
    }

    // 默认-1为主播发来的邀请， 2为主播撤消自己的邀请请求，0为观众拒绝邀请，1为观众同意邀请。
    public boolean isGuestRefused() {
        return guestAgreed == 0;
    }

    public boolean isHostInvitation() {
        return guestAgreed == -1;
    }

    public boolean isHostCancelled() {
        return guestAgreed == 2;
    }

    public int getRoomType() {
        return roomType;
    }
}
