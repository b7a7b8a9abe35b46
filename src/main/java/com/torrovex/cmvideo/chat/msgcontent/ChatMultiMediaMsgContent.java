/*
 * Message content for a multimedia chat item carrying sender name, avatar, uid, a media type, a
 * file name and a vid. Three paths must list these fields identically. encode writes JSON with
 * keys logo, name, uid, type, mmfile and vid plus the common data, and the byte[] constructor
 * reads the same keys back. writeToParcel and the Parcel constructor move the same fields in the
 * same order, with the common data last.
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

@MessageTag(flag = 3, value = "app:chatmultimediamsgcontent")
public class ChatMultiMediaMsgContent extends BaseContent {
    /**
     * CREATOR rebuilds instances through the Parcel constructor, as Parcelable needs to unmarshal
     * this class.
     */
    public static final Parcelable.Creator<ChatMultiMediaMsgContent> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new ChatMultiMediaMsgContent(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChatMultiMediaMsgContent[size];
        }
    };
    public int mCurrentCount = 0;
    private String multiMediaFileName;
    private String sLogo = "";
    private String sMyName = "";
    private String sUid = "";
    private int type;
    private String vid;

    public ChatMultiMediaMsgContent(String name, String logo, String uid, String multiMediaFileName, int type, String vid) {
        this.sMyName = name;
        this.sLogo = logo;
        this.sUid = uid;
        this.type = type;
        this.multiMediaFileName = multiMediaFileName;
        this.vid = vid;
    }

    public ChatMultiMediaMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // optString and optInt return "" and 0 for missing keys, so a partial payload still
            // yields an object. For example, a payload without "vid" gives vid "".
            JSONObject j = new JSONObject(jsonString);
            setLogo(j.optString("logo"));
            setName(j.optString("name"));
            setUid(j.optString("uid"));
            setType(j.optInt("type"));
            setMultiMediaFileName(j.optString("mmfile"));
            setVid(j.optString("vid"));
            readCommonDataFromJson(j);
        } catch (JSONException e) {
            // Malformed JSON is swallowed. Fields not yet set keep their initial values: empty
            // name, logo and uid, type 0, and null file name and vid.
            e.getMessage();
        }
    }

    @Override
    public double probabilityOfShow(int availableContentSize) {
        return 1.0d;
    }

    @Override
    public double probabilityOfSend(int availableContentSize) {
        return 1.0d;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logo", this.sLogo);
            jsonObject.put("name", this.sMyName);
            jsonObject.put("uid", this.sUid);
            jsonObject.put("type", this.type);
            // JSONObject.put with a null value removes the key, so a null file name or vid is left
            // out and decodes as "" through optString.
            jsonObject.put("mmfile", this.multiMediaFileName);
            jsonObject.put("vid", this.vid);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // The keys written above must match those the byte[] constructor reads, since decoding
            // goes by key name.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    public ChatMultiMediaMsgContent(Parcel in) {
        // The read order must mirror writeToParcel exactly: logo, name, uid, type, file name, vid,
        // then common data.
        setLogo(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readIntFromParcel(in).intValue());
        setMultiMediaFileName(ParcelUtils.readFromParcel(in));
        setVid(ParcelUtils.readFromParcel(in));
        readCommonDataFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sLogo);
        ParcelUtils.writeToParcel(dest, this.sMyName);
        ParcelUtils.writeToParcel(dest, this.sUid);
        // The type is boxed for ParcelUtils and read back through readIntFromParcel and intValue.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.type));
        ParcelUtils.writeToParcel(dest, this.multiMediaFileName);
        ParcelUtils.writeToParcel(dest, this.vid);
        writeCommonDataToParcel(dest);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public String getName() {
        return this.sMyName;
    }

    public void setName(String name) {
        this.sMyName = name;
    }

    public String getLogo() {
        return this.sLogo;
    }

    public void setLogo(String logo) {
        this.sLogo = logo;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return this.sUid;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    public String getMultiMediaFileName() {
        return this.multiMediaFileName;
    }

    public void setMultiMediaFileName(String multiMediaFileName) {
        this.multiMediaFileName = multiMediaFileName;
    }

    public String getVid() {
        return this.vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
