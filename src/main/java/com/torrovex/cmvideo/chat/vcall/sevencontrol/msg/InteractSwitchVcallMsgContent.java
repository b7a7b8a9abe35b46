/*
 * Carries a vid, roomid, vtype and solutionid as an IM message payload in two forms: a UTF-8 JSON
 * byte array built by encode and read back by the byte-array constructor, and a Parcel written by
 * writeToParcel and read by the Parcel constructor through CREATOR. Both paths write the base
 * class's common data after the four specific fields and read it back after them, so each writer
 * and its reader must keep the same order. The send and show probability hooks return 1.0 whatever
 * argument they get.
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

@MessageTag(value = "app:interactswitchcontent", flag = 3)
public class InteractSwitchVcallMsgContent extends BaseContent {

    private String vid;
    private String roomid;
    private int vtype;
    private int solutionid;

    @Override
    public double probabilityOfSend(int connectStatus) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int showActivity) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("vid", vid);
            jsonObj.put("roomid", roomid);
            jsonObj.put("vtype", vtype);
            jsonObj.put("solutionid", solutionid);
            // The base class's common fields go into the same JSON object after the four specific
            // keys, so readCommonDataFromJson in the byte-array constructor finds them in one
            // object.
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            // The JSON text is turned into UTF-8 bytes, the same charset the byte-array
            // constructor decodes with.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the message from bytes produced by encode. Missing keys take defaults: vid and
     * roomid become an empty string, and vtype and solutionid become 0 from optInt. If the JSON
     * fails to parse, the JSONException is caught and the fields keep their Java defaults.
     */
    public InteractSwitchVcallMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            vid = (jsonObj.optString("vid", ""));
            roomid = jsonObj.optString("roomid", "");
            vtype = jsonObj.optInt("vtype");
            solutionid = jsonObj.optInt("solutionid");
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes vid, roomid, vtype and solutionid in that order, then the common data; the Parcel
     * constructor reads them in exactly this order, and any mismatch would shift every later
     * value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, vid);
        ParcelUtils.writeToParcel(dest, roomid);
        ParcelUtils.writeToParcel(dest, vtype);
        ParcelUtils.writeToParcel(dest, solutionid);

        writeCommonDataToParcel(dest);
    }

    /**
     * Lets Android recreate instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<InteractSwitchVcallMsgContent> CREATOR = new Parcelable.Creator() {

        public InteractSwitchVcallMsgContent createFromParcel(Parcel source) {
            return new InteractSwitchVcallMsgContent(source);
        }

        public InteractSwitchVcallMsgContent[] newArray(int size) {
            return new InteractSwitchVcallMsgContent[size];
        }
    };

    public InteractSwitchVcallMsgContent(Parcel in) {
        vid = ParcelUtils.readFromParcel(in);
        roomid = ParcelUtils.readFromParcel(in);
        vtype = ParcelUtils.readIntFromParcel(in);
        solutionid = ParcelUtils.readIntFromParcel(in);

        readCommonDataFromParcel(in);
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public int getSolutionid() {
        return solutionid;
    }

    public void setSolutionid(int solutionid) {
        this.solutionid = solutionid;
    }
}
