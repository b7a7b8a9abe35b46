/*
 * Carries a moderation event naming an admin, a target user, a video id and two integer codes, and
 * serialises it as a chat message payload. The JSON path uses wire keys that differ from the field
 * names: adminuid, adminnickname, commonuid, commonnickname, videoid, optype and isanchor. The
 * Parcel path writes the five strings and then the two ints, followed by the BaseContent common
 * data. The Parcel constructor reads back in exactly that order. Both probability methods return 1
 * for any user level.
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
 * 主播禁言/公屏管理员消息
 */
@MessageTag(value="app:adminforbidmsgcontent", flag = 3)
public class AdminForbidMsgContent extends BaseContent {

    private String adminUid = "";  //管理员uid
    private String adminName = ""; //管理员name
    private String forbidUid = ""; //被禁言uid
    private String forbidName = "";// 被禁言name
    private String vid = "";       //vid
    /**
     * Serialised under the key "optype"; optInt makes it 0 when the key is missing.
     */
    private int type;
    /**
     * Serialised under the key "isanchor", with the same 0 default as type when absent.
     */
    private int role;

    /**
     * Five strings come first, then two ints via readIntFromParcel, matching writeToParcel. An int
     * read in a string slot would misalign the remaining fields.
     */
    public AdminForbidMsgContent(Parcel in) {
        setAdminUid(ParcelUtils.readFromParcel(in));
        setAdminName(ParcelUtils.readFromParcel(in));
        setForbidUid(ParcelUtils.readFromParcel(in));
        setForbidName(ParcelUtils.readFromParcel(in));
        setVid(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readIntFromParcel(in));
        setRole(ParcelUtils.readIntFromParcel(in));
        readCommonDataFromParcel(in);
    }

    /**
     * Values are stored as given. A null string passed here is dropped from the JSON by
     * JSONObject.put and comes back as "" through optString on the receiving side.
     */
    public AdminForbidMsgContent(String adminUid, String adminName, String forbidUid, String forbidName, String vid, int type, int role) {

        this.adminUid = adminUid;
        this.adminName = adminName;
        this.forbidUid = forbidUid;
        this.forbidName = forbidName;
        this.vid = vid;
        this.type = type;
        this.role = role;
    }

    /**
     * Every read uses optString or optInt, so a missing key never aborts parsing. For example, a
     * payload lacking "videoid" still sets the type and role and reads the common data.
     */
    public AdminForbidMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setAdminUid(jsonObj.optString("adminuid"));
            setAdminName(jsonObj.optString("adminnickname"));
            setForbidUid(jsonObj.optString("commonuid"));
            setForbidName(jsonObj.optString("commonnickname"));
            setVid(jsonObj.optString("videoid"));
            setType(jsonObj.optInt("optype"));
            setRole(jsonObj.optInt("isanchor"));
            readCommonDataFromJson(jsonObj);

        } catch (JSONException je) {
            // A JSONException here can only come from a malformed payload, and it leaves every
            // field at its default.
            je.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("adminuid", adminUid);
            jsonObj.put("adminnickname", adminName);
            jsonObj.put("commonuid", forbidUid);
            jsonObj.put("commonnickname", forbidName);
            jsonObj.put("videoid", vid);
            // The integer codes go in as JSON numbers, which optInt on the decode side reads back
            // directly.
            jsonObj.put("optype", type);
            jsonObj.put("isanchor", role);
            writeCommonDataToJson(jsonObj);

        } catch (JSONException je) {
            je.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        io.rong.common.ParcelUtils.writeToParcel(dest, adminUid);
        io.rong.common.ParcelUtils.writeToParcel(dest, adminName);
        io.rong.common.ParcelUtils.writeToParcel(dest, forbidUid);
        io.rong.common.ParcelUtils.writeToParcel(dest, forbidName);
        ParcelUtils.writeToParcel(dest, vid);
        // These overloads write ints, which the Parcel constructor must read with
        // readIntFromParcel rather than readFromParcel.
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, role);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<AdminForbidMsgContent> CREATOR = new Parcelable.Creator<AdminForbidMsgContent>() {
        public AdminForbidMsgContent createFromParcel(Parcel source) {
            return new AdminForbidMsgContent(source);
        }

        public AdminForbidMsgContent[] newArray(int size) {
            return new AdminForbidMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfShow(int userLevel) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int userLevel) {
        return 1;
    }

    public String getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(String adminUid) {
        this.adminUid = adminUid;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getForbidUid() {
        return forbidUid;
    }

    public void setForbidUid(String forbidUid) {
        this.forbidUid = forbidUid;
    }

    public String getForbidName() {
        return forbidName;
    }

    public void setForbidName(String forbidName) {
        this.forbidName = forbidName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
