/*
 * Carries a speaking-restriction notice as a chat payload: a user's name, logo and uid, a vid
 * string and an integer forbid value. encode and the byte[] constructor convert the payload to and
 * from UTF-8 JSON. writeToParcel and the Parcel constructor move it in a fixed field order. Both
 * paths finish with the base class's shared data. Both probability overrides return 1, so neither
 * display nor sending is thinned.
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

@MessageTag(flag = 3, value = "app:forbidspeakmsgcontent")
public class ForbidSpeakMsgContent extends BaseContent {
    public static final Parcelable.Creator<ForbidSpeakMsgContent> CREATOR = new Parcelable.Creator<ForbidSpeakMsgContent>() {

        @Override
        public ForbidSpeakMsgContent createFromParcel(Parcel source) {
            return new ForbidSpeakMsgContent(source);
        }

        @Override
        public ForbidSpeakMsgContent[] newArray(int size) {
            return new ForbidSpeakMsgContent[size];
        }
    };
    /**
     * The string fields start as "", but the five-argument constructor replaces them with whatever
     * is passed, null included.
     */
    private String sLogo = "";
    private String sName = "";
    private String sUid = "";
    private String vid = "";
    /**
     * Decoded with optInt, so a payload without "forbid" yields 0.
     */
    private int forbid;

    public ForbidSpeakMsgContent(String name, String logo, String uid, String vid, int forbid) {
        this.sName = name;
        this.sLogo = logo;
        this.sUid = uid;
        this.vid = vid;
        this.forbid = forbid;
    }

    public ForbidSpeakMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            // Missing string keys become "" and a missing forbid becomes 0. A JSONException skips
            // the remaining setters and the base data, leaving those fields at their initial
            // values.
            JSONObject jsonObj = new JSONObject(jsonStr);

            setLogo(jsonObj.optString("logo"));
            setName(jsonObj.optString("name"));
            setUid(jsonObj.optString("uid"));
            setVid(jsonObj.optString("vid"));
            setForbid(jsonObj.optInt("forbid"));
            // Base data is read after this class's own keys.
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {

            e.getMessage();

        }
    }

    /**
     * Reads logo, name, uid, vid, forbid and then the base data, which must match the write order
     * in writeToParcel exactly.
     */
    public ForbidSpeakMsgContent(Parcel source) {
        setLogo(ParcelUtils.readFromParcel(source));
        setName(ParcelUtils.readFromParcel(source));
        setUid(ParcelUtils.readFromParcel(source));
        setVid(ParcelUtils.readFromParcel(source));
        setForbid(ParcelUtils.readIntFromParcel(source));
        readCommonDataFromParcel(source);
    }

    public String getName() {
        return sName;
    }

    public void setName(String name) {
        this.sName = name;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String logo) {
        this.sLogo = logo;
    }

    public void setUid(String uid) {
        this.sUid = uid;
    }

    public String getUid() {
        return this.sUid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return this.vid;
    }

    public void setForbid(int forbid) {
        this.forbid = forbid;
    }

    public int getForbid() {
        return this.forbid;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("logo", this.sLogo);
            jsonObj.put("name", this.sName);
            jsonObj.put("uid", this.sUid);
            jsonObj.put("vid", this.vid);
            // Stored as a JSON number so optInt reads it back unchanged.
            jsonObj.put("forbid", this.forbid);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public double probabilityOfShow(int arg0) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int arg0) {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sLogo);
        ParcelUtils.writeToParcel(dest, this.sName);
        ParcelUtils.writeToParcel(dest, this.sUid);
        ParcelUtils.writeToParcel(dest, this.vid);
        // Boxed for ParcelUtils and read back with readIntFromParcel in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.forbid));
        writeCommonDataToParcel(dest);
    }
}
