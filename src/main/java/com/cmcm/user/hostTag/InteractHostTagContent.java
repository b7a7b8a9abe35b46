/*
 * Carries a host-tag chat message for the Rong IM library, identified by the MessageTag value and
 * flag. Its six data fields travel either as a UTF-8 JSON object, through encode and the byte[]
 * constructor, or through a Parcel, through writeToParcel and the Parcel constructor. In both
 * forms BaseContent's common data comes after the fields. isShowButton is part of neither form, so
 * a decoded copy starts with it false.
 */
package com.cmcm.user.hostTag;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:chathosttagmsgcontent", flag = 3)
public class InteractHostTagContent extends BaseContent {
    private String tagmsg;
    private String logo;
    private String name;
    private String uid;
    private String vid;
    private int verify_type;
    private boolean isShowButton;

    public InteractHostTagContent(String tagmsg, String logo, String name, String uid, String vid, int verify_type) {
        this.tagmsg = tagmsg;
        this.logo = logo;
        this.name = name;
        this.uid = uid;
        this.vid = vid;
        this.verify_type = verify_type;
    }

    /**
     * Android's JSONObject drops a key whose value is null, and the decoding constructor turns a
     * missing key into "". So a null logo, for example, comes back as an empty string. If a put
     * throws, the partly filled object is still serialized.
     */
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tagmsg", this.tagmsg);
            jsonObj.put("logo", this.logo);
            jsonObj.put("name", this.name);
            jsonObj.put("uid", this.uid);
            jsonObj.put("vid", this.vid);
            jsonObj.put("verify_type", this.verify_type);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
        String result = jsonObj.toString();
        try {
            return result.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optString and optInt fall back to their defaults only for missing keys. If the bytes do not
     * form a valid JSON object, the exception is swallowed, readCommonDataFromJson is not reached,
     * and every field keeps its Java default of null or 0.
     */
    public InteractHostTagContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.tagmsg = jsonObject.optString("tagmsg", "");
            this.logo = jsonObject.optString("logo", "");
            this.name = jsonObject.optString("name", "");
            this.uid = jsonObject.optString("uid", "");
            this.vid = jsonObject.optString("vid", "");
            this.verify_type = jsonObject.optInt("verify_type", 0);
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Write order must match the Parcel constructor's read order exactly: five strings, then
     * verify_type, then common data. A new field has to go in at the same position in both.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeToParcel(parcel, this.tagmsg);
        ParcelUtils.writeToParcel(parcel, this.logo);
        ParcelUtils.writeToParcel(parcel, this.name);
        ParcelUtils.writeToParcel(parcel, this.uid);
        ParcelUtils.writeToParcel(parcel, this.vid);
        // Written as an Integer and read back with readIntFromParcel.
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.verify_type));
        writeCommonDataToParcel(parcel);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the message from a Parcel by handing off to the Parcel constructor.
     */
    public static final Parcelable.Creator<InteractHostTagContent> CREATOR = new Parcelable.Creator() {
        public InteractHostTagContent createFromParcel(Parcel source) {
            return new InteractHostTagContent(source);
        }

        public InteractHostTagContent[] newArray(int size) {
            return new InteractHostTagContent[size];
        }
    };

    public InteractHostTagContent(Parcel in) {
        this.tagmsg = ParcelUtils.readFromParcel(in);
        this.logo = ParcelUtils.readFromParcel(in);
        this.name = ParcelUtils.readFromParcel(in);
        this.uid = ParcelUtils.readFromParcel(in);
        this.vid = ParcelUtils.readFromParcel(in);
        this.verify_type = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }
    /**
     * Both probability hooks return 1 whatever the argument.
     */
    @Override
    public double probabilityOfSend(int chatType) {
        return 1;
    }
    public double probabilityOfShow(int showLocation) {
        return 1;
    }
    public String getTagmsg() {
        return tagmsg;
    }

    public void setTagmsg(String tagmsg) {
        this.tagmsg = tagmsg;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getVerify_type() {
        return verify_type;
    }

    public void setVerify_type(int verify_type) {
        this.verify_type = verify_type;
    }

    public boolean getIsShowButton() {
        return isShowButton;
    }

    public void setIsShowButton(boolean isShowButton) {
        this.isShowButton = isShowButton;
    }
}
