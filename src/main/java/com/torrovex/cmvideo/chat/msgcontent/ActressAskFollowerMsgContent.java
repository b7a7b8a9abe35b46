/*
 * Carries an invitation from a host to follow them, made of the host's name, logo and id, as a
 * chat message payload. The payload converts to and from UTF-8 JSON bytes through encode and the
 * byte[] constructor, and to and from an Android Parcel through writeToParcel and the Parcel
 * constructor. Each path handles the three own fields first and then hands off to the BaseContent
 * common-data helpers. The read order in each constructor therefore has to mirror the matching
 * writer. Show and send probability are 1 for every user level.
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
 * 主播邀请关注消息
 */
@MessageTag(value="app:actressaskfollowermsgcontent", flag = 3)
public class ActressAskFollowerMsgContent extends BaseContent {

    private String sLogo = "";
    private String sMyName = "";
    private String sHostId = "";

    /**
     * Neither JSON nor the Parcel carries this flag, so every decoded or unparcelled instance
     * starts at true whatever the sender had set.
     */
    public boolean clickable = true;

    /**
     * Reads logo, name and host id in the order writeToParcel writes them, then the base class's
     * common data; reordering either side shifts every later value.
     */
    public ActressAskFollowerMsgContent(Parcel in) {
        setLogo(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setHostId(ParcelUtils.readFromParcel(in));

        clickable = true;

        readCommonDataFromParcel(in);
    }

    public ActressAskFollowerMsgContent(String name, String logo, String hostId) {

        sMyName = name;
        sLogo = logo;
        sHostId = hostId;
        clickable = true;
    }

    /**
     * optString turns a missing key into "", so a payload without "hostid" still yields an object
     * with an empty host id.
     */
    public ActressAskFollowerMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setLogo(jsonObj.optString("logo"));
            setName(jsonObj.optString("name"));
            setHostId(jsonObj.optString("hostid"));

            readCommonDataFromJson(jsonObj);

        } catch (JSONException je) {
            // The exception is swallowed, so fields assigned before the failing step keep their
            // new values and the rest keep their "" defaults.
            je.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // These key names must match the ones the byte[] constructor reads, or a round trip
            // loses the field.
            jsonObj.put("logo", sLogo);
            jsonObj.put("name", sMyName);
            jsonObj.put("hostid", sHostId);
            writeCommonDataToJson(jsonObj);

        } catch (JSONException je) {
            je.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding is unavailable.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order logo, name, host id is what the Parcel constructor expects.
        io.rong.common.ParcelUtils.writeToParcel(dest, sLogo);
        io.rong.common.ParcelUtils.writeToParcel(dest, sMyName);
        io.rong.common.ParcelUtils.writeToParcel(dest, sHostId);

        writeCommonDataToParcel(dest);
    }


    public static final Parcelable.Creator<ActressAskFollowerMsgContent> CREATOR = new Parcelable.Creator<ActressAskFollowerMsgContent>() {
        public ActressAskFollowerMsgContent createFromParcel(Parcel source) {
            return new ActressAskFollowerMsgContent(source);
        }

        public ActressAskFollowerMsgContent[] newArray(int size) {
            return new ActressAskFollowerMsgContent[size];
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

    public String getName() {
        return sMyName;
    }

    public void setName(String sMyName) {
        this.sMyName = sMyName;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public String getHostId() {
        return sHostId;
    }

    public void setHostId(String sHostId) {
        this.sHostId = sHostId;
    }
}
