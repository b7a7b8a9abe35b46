/*
 * Reports a status code, message text and user name, user id and video id for a host leaving, as a
 * chat message payload. Decoding from JSON uses strict getters, so each of status, message, uname,
 * uid and vid must be present. A nested "user" object is optional and is handed to the base
 * class's user-info parsing. The Parcel path writes the int status first and then the four
 * strings, and the Parcel constructor reads them back in that same sequence. Common data from
 * BaseContent is appended last on every path.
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

@MessageTag(value="app:anchorleavemsgcontent", flag = 3)
public class AnchorLeaveMsgContent extends BaseContent {

    /**
     * Stays at -1 when the JSON decode fails before "status" is read, which tells a caller that no
     * status arrived.
     */
    private int     status = -1;
    /**
     * Unlike the other strings this has no "" default, so it is null unless set.
     */
    private String message;
    private String sUName = "";
    private String sUid = "";
    private String sVid = "";
    /**
     * getInt and getString throw on a missing key, so parsing stops at the first absent field. For
     * example, with no "uname" the status and message are set, uid and vid stay "", and neither
     * the user info nor the common data is read.
     */
    public AnchorLeaveMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setStatus(jsonObj.getInt("status"));
            setMessage(jsonObj.getString("message"));
            setsUName(jsonObj.getString("uname"));
            setsUid(jsonObj.getString("uid"));
            setsVid(jsonObj.getString("vid"));
            // has() guards the optional object, because getJSONObject would throw and skip
            // readCommonDataFromJson.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            readCommonDataFromJson(jsonObj);
        } catch (JSONException je) {
            je.getMessage();
        }
    }

    public AnchorLeaveMsgContent(int status, String message, String sUName , String sUid, String sVid){
        this.status  = status;
        this.message = message;
        this.sUName = sUName;
        this.sUid = sUid;
        this.sVid = sVid;
    }

    /**
     * The int status is read first, then message, uname, uid and vid, mirroring writeToParcel.
     */
    public AnchorLeaveMsgContent(Parcel in) {
        setStatus(ParcelUtils.readIntFromParcel(in));
        setMessage(ParcelUtils.readFromParcel(in));
        setsUName(ParcelUtils.readFromParcel(in));
        setsUid(ParcelUtils.readFromParcel(in));
        setsVid(ParcelUtils.readFromParcel(in));
        readCommonDataFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", status);
            // A null message is written as "", because JSONObject.put would remove the "message"
            // key and a receiver using getString would then stop parsing at that key.
            jsonObj.put("message", message == null ? "" : message);
            // These three are put without a null guard, so a null value removes its key and the
            // strict decoder then stops at it.
            jsonObj.put("uname", sUName);
            jsonObj.put("uid", sUid);
            jsonObj.put("vid", sVid);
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

        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, sUName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, sVid);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<AnchorLeaveMsgContent> CREATOR = new Parcelable.Creator<AnchorLeaveMsgContent>() {
        @Override
        public AnchorLeaveMsgContent createFromParcel(Parcel source) {
            return new AnchorLeaveMsgContent(source);
        }

        @Override
        public AnchorLeaveMsgContent[] newArray(int size) {
            return new AnchorLeaveMsgContent[size];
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getsUName() {
        return sUName;
    }

    public void setsUName(String sUName) {
        this.sUName = sUName;
    }

    public String getsUid() {
        return sUid;
    }

    public void setsUid(String sUid) {
        this.sUid = sUid;
    }

    public String getsVid() {
        return sVid;
    }

    public void setsVid(String sVid) {
        this.sVid = sVid;
    }
}
