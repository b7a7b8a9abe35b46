/*
 * Carries an unfollow notice naming the sender (name, logo, uid) and the followed party (fuid,
 * fname) in three forms: constructor arguments, a UTF-8 JSON byte array, and an Android Parcel.
 * encode and the byte-array constructor use the same JSON keys. writeToParcel and the Parcel
 * constructor use the same field order, and both handle the shared base-class data last. CREATOR
 * lets the platform rebuild the object from a Parcel through the Parcel constructor.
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
 * 取消关注消息
 */
@MessageTag(value = "app:unfollowactressmsgcontent", flag = 3)
public class UnFollowActressMsgContent extends BaseContent {

    /**
     * The sender fields start as empty strings, while fName and fUid start null until a
     * constructor or setter fills them.
     */
    private String sMyName = "";
    private String sLogo = "";
    private String sUid = "";

    private String fName;
    private String fUid;

    /**
     * Reads in the exact order writeToParcel writes: logo, name, uid, fuid, fname, then the common
     * data. Reordering either side would shift every value into the wrong field.
     */
    public UnFollowActressMsgContent(Parcel in) {
        setLogo(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
        setFuid(ParcelUtils.readFromParcel(in));
        setFName(ParcelUtils.readFromParcel(in));

        readCommonDataFromParcel(in);
    }

    public UnFollowActressMsgContent(String name, String logo, String uid, String fuid, String fname) {
        this.sMyName = name;
        this.sLogo = logo;
        this.sUid = uid;
        this.fName = fname;
        this.fUid = fuid;
    }

    public UnFollowActressMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Keys absent from the JSON become empty strings through optString.
            JSONObject jsonObject = new JSONObject(jsonStr);
            setLogo(jsonObject.optString("logo"));
            setName(jsonObject.optString("name"));
            setUid(jsonObject.optString("uid"));
            setFuid(jsonObject.optString("fuid"));
            setFName(jsonObject.optString("fname"));

            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public double probabilityOfSend(int count) {
        double send = 1.0;
        if (count > 0) {
            send = count * 0.0001;
            if (count < 10000) {
                send /= 4.0;
            }
        }
        return send;
    }

    @Override
    public double probabilityOfShow(int count) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        // A null field is dropped by put rather than written, so the decoding side then reads an
        // empty string for that key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logo", sLogo);
            jsonObject.put("name", sMyName);
            jsonObject.put("uid", sUid);
            jsonObject.put("fuid", fUid);
            jsonObject.put("fname", fName);

            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, fUid);
        ParcelUtils.writeToParcel(dest, fName);

        writeCommonDataToParcel(dest);
    }

    public String getName() {
        return sMyName;
    }

    public void setName(String sName) {
        this.sMyName = sName;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String sLogoUrl) {
        this.sLogo = sLogoUrl;
    }

    /**
     * 这条消息代表的名字，不是MyName
     */
    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getUid() {
        return sUid;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    public String getFuid() {
        return fUid;
    }

    public void setFuid(String fuid) {
        this.fUid = fuid;
    }

    /**
     * Required by the Parcelable contract; newArray only allocates an empty array of the given
     * size.
     */
    public static final Parcelable.Creator<UnFollowActressMsgContent> CREATOR = new Parcelable.Creator<UnFollowActressMsgContent>() {
        @Override
        public UnFollowActressMsgContent createFromParcel(Parcel source) {
            return new UnFollowActressMsgContent(source);
        }

        @Override
        public UnFollowActressMsgContent[] newArray(int size) {
            return new UnFollowActressMsgContent[size];
        }
    };

}
