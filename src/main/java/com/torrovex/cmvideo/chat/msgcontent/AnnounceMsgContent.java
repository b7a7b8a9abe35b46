/*
 * Carries an announcement's content text and type string as a chat message payload. It round-trips
 * through UTF-8 JSON under the keys "content" and "type", and through a Parcel in
 * content-then-type order, with the BaseContent common data last in both. isSupportType tells
 * whether the type is one of the four accepted codes. Show and send probability are always 1.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value="app:announcemsgcontent", flag = 3)
public class AnnounceMsgContent extends BaseContent {

    private String sContent;
    private String sType;
    
    public void setContent(String sContent) {
        this.sContent = sContent;
    }

    public void setType(String sType) {
        this.sType = sType;
    }

    public String getContent() {
        return sContent;
    }

    public String getType() {
        return sType;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", sContent);
            jsonObj.put("type", sType);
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
        io.rong.common.ParcelUtils.writeToParcel(dest, sContent);
        io.rong.common.ParcelUtils.writeToParcel(dest, sType);
        writeCommonDataToParcel(dest);
    }

    public static final Creator<AnnounceMsgContent> CREATOR = new Creator<AnnounceMsgContent>() {

        @Override
        public AnnounceMsgContent createFromParcel(Parcel parcel) {
            return new AnnounceMsgContent(parcel);
        }

        @Override
        public AnnounceMsgContent[] newArray(int i) {
            return new AnnounceMsgContent[i];
        }
    };

    /**
     * Reads content then type, the order writeToParcel writes them, before the common data.
     */
    public AnnounceMsgContent(Parcel parcel) {
        super();
        setContent(ParcelUtils.readFromParcel(parcel));
        setType(ParcelUtils.readFromParcel(parcel));
        readCommonDataFromParcel(parcel);
    }

    public AnnounceMsgContent(String sContent,String sType) {
        super();
        setContent(sContent);
        setType(sType);
    }

    /**
     * Parsing uses getString, so a payload without "content" throws before type and common data
     * are read, and both fields stay null.
     */
    public AnnounceMsgContent(byte[] data) {
        super();
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setContent(jsonObj.getString("content"));
            setType(jsonObj.getString("type"));
            readCommonDataFromJson(jsonObj);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Expects sType to be non-null, since equals is called on it directly. Only "0" to "3" return
     * true, so "4" or "01" give false.
     */
    public boolean isSupportType(){
        if (sType.equals("1") || sType.equals("2") || sType.equals("3") || sType.equals("0")) {
            return true;
        }
        return false;
    }
}
