/*
 * Carries a video id, user id, avatar and an invisible flag as a tagged chat message and converts
 * them to and from UTF-8 JSON bytes and Android parcels. Writers emit vid, uid, avatar and
 * invisible, then the inherited common data, and readers restore them in that order through the
 * setters. The string fields start as empty strings, so if JSON decoding stops midway, the fields
 * not yet reached keep "".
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

@MessageTag(value = "app:guardstartmsgcontent", flag = 3)
public class GuardStarMsgContent extends BaseContent {

    private String vid = "";
    private String uid = "";
    private String avatar = "";

    private int invisible;

    /**
     * Reads in the exact order writeToParcel writes. Changing one side without the other shifts
     * every later value.
     */
    public GuardStarMsgContent(Parcel sParcel) {
        setVid(ParcelUtils.readFromParcel(sParcel));
        setUid(ParcelUtils.readFromParcel(sParcel));
        setAvatar(ParcelUtils.readFromParcel(sParcel));
        setInvisible(ParcelUtils.readIntFromParcel(sParcel));
        readCommonDataFromParcel(sParcel);
    }

    public GuardStarMsgContent(byte[] sMsg) {

        String sJsonString = null;
        try {
            sJsonString = new String(sMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject sJo = new JSONObject(sJsonString);
            // All four keys are required. The first missing one throws, the catch prints the
            // trace, and later fields keep their defaults. For example, a payload without avatar
            // keeps avatar "" and invisible 0, and the common data is skipped.
            setVid(sJo.getString("vid"));
            setUid(sJo.getString("uid"));
            setAvatar(sJo.getString("avatar"));
            setInvisible(sJo.getInt("invisible"));
            readCommonDataFromJson(sJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {

        JSONObject sJo = new JSONObject();
        try {
            // A null string here removes the key from the JSON object, so getString for that key
            // throws on the receiving side. The "" defaults keep the fields non-null until a
            // setter passes null.
            sJo.put("vid", vid);
            sJo.put("uid", uid);
            sJo.put("avatar", avatar);
            sJo.put("invisible", invisible);
            writeCommonDataToJson(sJo);
        } catch (JSONException e) {
            e.getMessage();
        }

        String sJsonString = sJo.toString();
        try {
            return sJsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, vid);
        ParcelUtils.writeToParcel(parcel, uid);
        ParcelUtils.writeToParcel(parcel, avatar);
        ParcelUtils.writeToParcel(parcel, invisible);
        writeCommonDataToParcel(parcel);
    }

    public static final Parcelable.Creator<GuardStarMsgContent> CREATOR = new Parcelable.Creator<GuardStarMsgContent>() {
        @Override
        public GuardStarMsgContent createFromParcel(Parcel in) {
            return new GuardStarMsgContent(in);
        }

        @Override
        public GuardStarMsgContent[] newArray(int size) {
            return new GuardStarMsgContent[size];
        }
    };

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getInvisible() {
        return invisible;
    }

    public void setInvisible(int invisible) {
        this.invisible = invisible;
    }

    /**
     * The invisible flag and the common data are left out of this text.
     */
    @Override
    public String toString() {
        return "GuardStarMsgContent{" +
                "vid='" + vid + '\'' +
                ", uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1.0D;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1.0D;
    }
}
