/*
 * Represents a chat-room notice that a user has joined, holding uid, name, logo, level and a
 * verify_type int. It converts in both directions through two channels: JSON bytes via the byte[]
 * constructor and encode, and an Android Parcel via the Parcel constructor and writeToParcel. In
 * each channel the field order and keys on the read side mirror the write side, and the inherited
 * common data comes after the own fields. Both probability hooks return 1.0 for a count of 0 and
 * 0.0 for any higher count.
 */
package com.torrovex.cmvideo.chat.myvoice;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "app:starjoinmsgcontent")
public class StarJoinChatroomBean extends BaseContent {

    /**
     * The Android Parcelable creator rebuilds instances through the Parcel constructor, so that
     * constructor and writeToParcel must stay in step.
     */
    public static final Parcelable.Creator<StarJoinChatroomBean> CREATOR = new Parcelable.Creator<StarJoinChatroomBean>() {
        @Override
        public final StarJoinChatroomBean[] newArray(int size) {
            return new StarJoinChatroomBean[size];
        }

        @Override
        public final StarJoinChatroomBean createFromParcel(Parcel parcel) {
            return new StarJoinChatroomBean(parcel);
        }
    };

    private int verify_type;
    private String uid;
    private String name;
    private String logo;
    private String level;

    @Override
    public String toString() {
        return "StarJoinChatroomBean{uid='" + uid + "', name='" + name + "', logo='" + logo + "', verify_type="
                + verify_type + ", level='" + level + "'}";
    }

    public StarJoinChatroomBean(String uid, int verify_type, String name, String logo, String level) {
        this.verify_type = verify_type;
        this.uid = uid;
        this.name = name;
        this.logo = logo;
        this.level = level;
    }

    /**
     * A missing level or logo is read as null. name, uid and verify_type use getString and getInt,
     * so the first of them missing or mistyped stops parsing; later fields and the common data are
     * left unset and the error is dropped.
     */
    public StarJoinChatroomBean(byte[] data) {
        String json;
        try {
            // UTF-8 decoding of the payload that encode produced with the same charset.
            json = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            json = null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            setLevel(jsonObj.optString("level", null));
            setLogo(jsonObj.optString("logo", null));
            setName(jsonObj.getString("name"));
            setUid(jsonObj.getString("uid"));
            setVerify_type(jsonObj.getInt("verify_type"));
            // Common data is read only after every own field parses, so a missing required key
            // also skips it.
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * The read order must match writeToParcel exactly: uid, name, logo, verify_type, level, then
     * common data. Swapping two reads would put values into the wrong fields.
     */
    public StarJoinChatroomBean(Parcel parcel) {
        setUid(ParcelUtils.readFromParcel(parcel));
        setName(ParcelUtils.readFromParcel(parcel));
        setLogo(ParcelUtils.readFromParcel(parcel));
        setVerify_type(ParcelUtils.readIntFromParcel(parcel));
        setLevel(ParcelUtils.readFromParcel(parcel));
        readCommonDataFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeToParcel(parcel, uid);
        ParcelUtils.writeToParcel(parcel, name);
        ParcelUtils.writeToParcel(parcel, logo);
        // verify_type is boxed so the ParcelUtils int overload is used, matching readIntFromParcel
        // on the read side.
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(verify_type));
        ParcelUtils.writeToParcel(parcel, level);
        writeCommonDataToParcel(parcel);
    }

    @Override
    public byte[] encode() {
        // Uses the keys the byte[] constructor reads. Because org.json's put drops a key whose
        // value is null, a null logo or level simply comes back as null. A null name, however,
        // omits "name", and decoding that payload stops at getString("name").
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("name", name);
            jsonObj.put("logo", logo);
            jsonObj.put("verify_type", verify_type);
            jsonObj.put("level", level);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // Returns null only when UTF-8 encoding is unavailable. A JSON error above still
            // yields the bytes of whatever was put before it.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getVerify_type() {
        return verify_type;
    }

    public void setVerify_type(int verify_type) {
        this.verify_type = verify_type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    // Only the first attempt is sent.
    @Override
    public double probabilityOfSend(int count) {
        if (count > 0) {
            return 0.0;
        }
        return 1.0;
    }

    // Only the first attempt is shown.
    @Override
    public double probabilityOfShow(int count) {
        if (count > 0) {
            return 0.0;
        }
        return 1.0;
    }
}
