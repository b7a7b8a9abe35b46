/*
 * Carries one app-defined IM message, tagged app:managermsgcontent, that names a host, an admin, a
 * video id and an int type. It moves in two forms. As UTF-8 JSON bytes, encode builds the JSON and
 * the byte[] constructor reads it back. As a Parcel, writeToParcel and the Parcel constructor
 * mirror each other field by field, and CREATOR lets Android rebuild instances. BaseContent's
 * common data follows the own fields in both forms, so it is always read last.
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
 * The tag value identifies this type on the wire, so sender and receiver must use the same string.
 * The flags ask the Rong IM library to store the message and to count it as unread.
 */
@MessageTag(value = "app:managermsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ManagerMsgContent extends BaseContent {
    private String hostUid;
    private String hostName;
    private String adminUid;
    private String adminName;
    private String videoId;
    private int type;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with common data last.
     * Reordering either side shifts every later value.
     */
    public ManagerMsgContent(Parcel in) {
        this.setHostUid(ParcelUtils.readFromParcel(in));
        this.setHostName(ParcelUtils.readFromParcel(in));
        this.setAdminUid(ParcelUtils.readFromParcel(in));
        this.setAdminName(ParcelUtils.readFromParcel(in));
        this.setVideoId(ParcelUtils.readFromParcel(in));
        this.setType(ParcelUtils.readIntFromParcel(in));
        this.readCommonDataFromParcel(in);
    }

    /**
     * The empty-string defaults are overwritten at once by the arguments, so a null argument stays
     * null.
     */
    public ManagerMsgContent(String hostUid, String hostName, String adminUid, String adminName, String videoId, int type) {
        this.hostUid = "";
        this.hostName = "";
        this.adminUid = "";
        this.adminName = "";
        this.videoId = "";
        this.hostUid = hostUid;
        this.hostName = hostName;
        this.adminUid = adminUid;
        this.adminName = adminName;
        this.videoId = videoId;
        this.type = type;
    }

    /**
     * Decodes the JSON from encode. The wire keys differ from the field names: tuid fills hostUid,
     * name fills hostName, userid fills adminUid and managername fills adminName. A missing key
     * gives an empty string or 0. If parsing fails, the exception is swallowed, the strings keep
     * their empty defaults and type stays 0.
     */
    public ManagerMsgContent(byte[] data) {
        this.hostUid = "";
        this.hostName = "";
        this.adminUid = "";
        this.adminName = "";
        this.videoId = "";
        String jsonStr = null;

        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.setHostUid(jsonObj.optString("tuid"));
            this.setHostName(jsonObj.optString("name"));
            this.setAdminUid(jsonObj.optString("userid"));
            this.setAdminName(jsonObj.optString("managername"));
            this.setVideoId(jsonObj.optString("videoid"));
            this.setType(jsonObj.optInt("type"));
            this.readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * Uses the same key mapping as the byte[] constructor. JSONObject.put drops a key whose value
     * is null, and the reader turns that missing key into an empty string.
     */
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tuid", this.hostUid);
            jsonObject.put("name", this.hostName);
            jsonObject.put("userid", this.adminUid);
            jsonObject.put("managername", this.adminName);
            jsonObject.put("videoid", this.videoId);
            jsonObject.put("type", this.type);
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

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.hostUid);
        ParcelUtils.writeToParcel(dest, this.hostName);
        ParcelUtils.writeToParcel(dest, this.adminUid);
        ParcelUtils.writeToParcel(dest, this.adminName);
        ParcelUtils.writeToParcel(dest, this.videoId);
        // The int is boxed here but read back with readIntFromParcel, so the two sides must stay
        // paired at this position.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.type));
        this.writeCommonDataToParcel(dest);
    }

    public String getHostUid() {
        return this.hostUid;
    }

    public void setHostUid(String hostUid) {
        this.hostUid = hostUid;
    }

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAdminUid() {
        return this.adminUid;
    }

    public void setAdminUid(String adminUid) {
        this.adminUid = adminUid;
    }

    public String getAdminName() {
        return this.adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 0 tells Parcel that no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel machinery looks up this static field to rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ManagerMsgContent> CREATOR = new Parcelable.Creator() {
        public ManagerMsgContent createFromParcel(Parcel source) {
            return new ManagerMsgContent(source);
        }

        public ManagerMsgContent[] newArray(int size) {
            return new ManagerMsgContent[size];
        }
    };

    /**
     * Returns 1.0 for every argument, and so does probabilityOfSend below.
     */
    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
