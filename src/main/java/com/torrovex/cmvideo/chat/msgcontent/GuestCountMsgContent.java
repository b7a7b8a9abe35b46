/*
 * Carries a logo, name, user id and count as a tagged chat message and converts them to and from
 * UTF-8 JSON bytes and Android parcels. Writers emit logo, name, uid and count, then the inherited
 * common data, and readers restore them in that order through the setters. The field stored as
 * sMyName is reached through getName and setName and uses the JSON key "name".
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
 * Its flag is 16, where the other tagged messages here use 3. The tag string is the type name the
 * messaging library maps to this class.
 */
@MessageTag(value = "app:guestcountmsgcontent", flag = 16)
public class GuestCountMsgContent extends BaseContent {

    private String sLogo = "";
    private String sMyName = "";
    private String sUid = "";
    private int nCount = 0;

    /**
     * The arguments come in the order name, logo, uid, count, unlike the logo-first order of the
     * JSON and parcel formats.
     */
    public GuestCountMsgContent(String sMyName, String sLogo,String sUid, int nCount) {
        this.sMyName = sMyName;
        this.sLogo = sLogo;
        this.sUid = sUid;
        this.nCount = nCount;
    }
    public GuestCountMsgContent(byte[] sMsg) {
        String sJsonString = null;
        try {
            sJsonString = new String(sMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject sJo = new JSONObject(sJsonString);
            // Every key is optional: a missing string key becomes "" and a missing count becomes
            // 0, so only text that is not a JSON object reaches the catch. For example,
            // {"name":"a"} yields logo "", uid "" and count 0.
            setLogo(sJo.optString("logo"));
            setName(sJo.optString("name"));
            setUid(sJo.optString("uid"));
            setCount(sJo.optInt("count"));
            readCommonDataFromJson(sJo);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static final Parcelable.Creator<GuestCountMsgContent> CREATOR = new Parcelable.Creator<GuestCountMsgContent>() {
        public GuestCountMsgContent createFromParcel(Parcel source) {
            return new GuestCountMsgContent(source);
        }

        public GuestCountMsgContent[] newArray(int size) {
            return new GuestCountMsgContent[size];
        }
    };

    @Override
    public byte[] encode() {
        JSONObject sJo = new JSONObject();
        try {
            // A null string field removes its key, and the decoder above then reads that key back
            // as "".
            sJo.put("logo", sLogo);
            sJo.put("name", sMyName);
            sJo.put("uid", sUid);
            sJo.put("count", nCount);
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
        // Must match the read sequence in the parcel constructor, because parcels carry values
        // only, not names.
        ParcelUtils.writeToParcel(parcel, sLogo);
        ParcelUtils.writeToParcel(parcel, sMyName);
        ParcelUtils.writeToParcel(parcel, sUid);
        ParcelUtils.writeToParcel(parcel, nCount);
        writeCommonDataToParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GuestCountMsgContent(Parcel sParcel) {
        setLogo(ParcelUtils.readFromParcel(sParcel));
        setName(ParcelUtils.readFromParcel(sParcel));
        setUid(ParcelUtils.readFromParcel(sParcel));
        setCount(ParcelUtils.readIntFromParcel(sParcel));
        readCommonDataFromParcel(sParcel);
    }

    public String getName() {
        return sMyName;
    }

    public void setName(String name) {
        this.sMyName = name;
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
        return sUid;
    }
    public void setCount(int count) {
        this.nCount = count;
    }
    public int getCount() {
        return nCount;
    }

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1;
    }
}
