/*
 * Carries a host id and a diamond count as a chat message payload. It converts the payload to and
 * from UTF-8 JSON for transport, and to and from a Parcel for passing between components. encode
 * and the byte-array constructor mirror each other key for key. writeToParcel and the Parcel
 * constructor must use the same field order, with the shared base-class data last in both. Show
 * and send probabilities are fixed at 1.0 for every count.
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

@MessageTag(value = "app:hostdiamondmsg", flag = 3)
public class HostDiamondMsgContent extends BaseContent {

    private String hostid;
    private int diamond;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("hostid", hostid);
            jsonObj.put("diamond", diamond);

            // Base-class fields go into the same JSON object after hostid and diamond, so those
            // two keys must not collide with any key the base class writes, or put would replace
            // one value with the other.
            writeCommonDataToJson(jsonObj);

        } catch (JSONException e) {
            e.getMessage();
        }

        String json = jsonObj.toString();
        try {
            return json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public double probabilityOfShow(int count) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int count) {
        return 1.0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, hostid);
        ParcelUtils.writeToParcel(dest, diamond);
        // Common data comes after hostid and diamond here, and the Parcel constructor reads in
        // exactly this order, so a field inserted here needs the same insertion there.
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<HostDiamondMsgContent> CREATOR = new Parcelable.Creator() {

        public HostDiamondMsgContent createFromParcel(Parcel source) {
            return new HostDiamondMsgContent(source);
        }

        public HostDiamondMsgContent[] newArray(int size) {
            return new HostDiamondMsgContent[size];
        }
    };

    public HostDiamondMsgContent(Parcel dest) {
        hostid = ParcelUtils.readFromParcel(dest);
        diamond = ParcelUtils.readIntFromParcel(dest);
        readCommonDataFromParcel(dest);
    }

    public HostDiamondMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            this.setHostid(jsonObj.optString("hostid"));
            // A missing diamond key gives 0 and a missing hostid gives an empty string, because
            // optInt and optString fall back to those values.
            this.setDiamond(jsonObj.optInt("diamond"));
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    public String getHostid() {
        return hostid;
    }

    public void setHostid(String hostid) {
        this.hostid = hostid;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Yields text such as "hostid= 42 diamond= 100".
        stringBuilder.append("hostid= ").append(hostid).append(" ");
        stringBuilder.append("diamond= ").append(diamond);
        return stringBuilder.toString();
    }
}
