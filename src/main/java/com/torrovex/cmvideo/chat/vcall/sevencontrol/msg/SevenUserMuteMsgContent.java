/*
 * Message content holding five values: a type, a host id, a user id, an isself flag and a call
 * type. The values travel two ways: as UTF-8 JSON bytes through encode and the byte[] constructor,
 * and through an Android Parcel through writeToParcel and the Parcel constructor that CREATOR
 * calls. In both forms the base-class common data is handled first and the five fields follow, so
 * each reader must keep its writer's order.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string and the ISCOUNTED flag register this class with the io.rong IM library's message
 * annotation.
 */
@MessageTag(value = "app:sevenvallmutecontent", flag = MessageTag.ISCOUNTED)
public class SevenUserMuteMsgContent extends BaseContent {

    private int type;
    private String hostid;
    private String uid;
    private int isself;
    private int vcalltype;

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only swallowed, so any keys put before the failure are still
            // encoded.
            writeCommonDataToJson(jsonObject);
            jsonObject.put("type", type);
            jsonObject.put("hostid", hostid);
            jsonObject.put("uid", uid);
            jsonObject.put("isself", isself);
            jsonObject.put("vcalltype", vcalltype);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // Returns the JSON text's UTF-8 bytes, and null only if the UTF-8 charset is
            // unsupported.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public double probabilityOfShow(int flags) {
        // Both probability hooks return 1 whatever flags are passed.
        return 1;
    }

    @Override
    public double probabilityOfSend(int flags) {
        return 1;
    }

    public SevenUserMuteMsgContent(Parcel in) {
        // Reads back in the exact order writeToParcel writes. Changing one side without the other
        // shifts every later value.
        readCommonDataFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);
        this.hostid = ParcelUtils.readFromParcel(in);
        this.uid = ParcelUtils.readFromParcel(in);
        this.isself = ParcelUtils.readIntFromParcel(in);
        this.vcalltype = ParcelUtils.readIntFromParcel(in);
    }

    public SevenUserMuteMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            readCommonDataFromJson(jsonObject);
            // Missing keys fall back to 0 for the int fields and to an empty string for hostid and
            // uid, so a payload without them still builds an object.
            this.type = jsonObject.optInt("type");
            this.hostid = jsonObject.optString("hostid", "");
            this.uid = jsonObject.optString("uid", "");
            this.isself = jsonObject.optInt("isself");
            this.vcalltype = jsonObject.optInt("vcalltype");
        } catch (JSONException e) {
            e.getMessage();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the common data first, then type, hostid, uid, isself and vcalltype; the Parcel
        // constructor depends on this order.
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, hostid);
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, isself);
        ParcelUtils.writeToParcel(dest, vcalltype);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors or other special objects are written to the
        // Parcel.
        return 0;
    }

    /**
     * CREATOR lets Android rebuild the content from a Parcel through the Parcel constructor;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<SevenUserMuteMsgContent> CREATOR = new Parcelable.Creator() {
        @Override
        public SevenUserMuteMsgContent createFromParcel(Parcel source) {
            return new SevenUserMuteMsgContent(source);
        }

        @Override
        public SevenUserMuteMsgContent[] newArray(int size) {
            return new SevenUserMuteMsgContent[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHostid() {
        return hostid;
    }

    public void setHostid(String hostid) {
        this.hostid = hostid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsself() {
        return isself;
    }

    public void setIsself(int isself) {
        this.isself = isself;
    }

    public int getVcalltype() {
        return vcalltype;
    }

    public void setVcalltype(int vcalltype) {
        this.vcalltype = vcalltype;
    }

    @Override
    public String toString() {
        // Lists only the five fields of this class; the base-class common data is not printed.
        return "SevenUserMuteMsgContent{" +
                "type=" + type +
                ", hostid='" + hostid + '\'' +
                ", uid='" + uid + '\'' +
                ", isself=" + isself +
                ", vcalltype=" + vcalltype +
                '}';
    }
}
