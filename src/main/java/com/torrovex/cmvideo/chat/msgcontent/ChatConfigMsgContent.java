/*
 * Chat message content pairing a target uid and a host uid with an integer all_blocked_from_host
 * flag, tagged app:chatconfigmsgcontent. Values enter through the three-argument constructor and
 * leave as UTF-8 JSON from encode or through writeToParcel. The byte-array and Parcel constructors
 * rebuild them, each in a fixed field order followed by the base-class common data. Show and send
 * probabilities are both a constant 1.0.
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

@MessageTag(value = "app:chatconfigmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ChatConfigMsgContent extends BaseContent {
    /**
     * Field defaults apply only when a constructor leaves a field unset, as when JSON decoding
     * stops partway.
     */
    private String mhost_uid = "";
    private int mall_blocked_from_host = 0;
    private String mtarget_uid = "";

    @Override
    public byte[] encode() {
        JSONObject data = new JSONObject();
        try {
            data.put("target_uid", this.mtarget_uid);
            // A null host uid is dropped from the JSON by org.json, so decoding such a message
            // hits the getString failure in the byte-array constructor.
            data.put("host_uid", this.mhost_uid);
            data.put("all_blocked_from_host", this.mall_blocked_from_host);
            writeCommonDataToJson(data);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            // null is returned only if UTF-8 is unavailable.
            return data.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is target, host, flag, then common data; the Parcel constructor reads in this same
        // order, and both must change together.
        ParcelUtils.writeToParcel(dest, this.mtarget_uid);
        ParcelUtils.writeToParcel(dest, this.mhost_uid);
        ParcelUtils.writeToParcel(dest, this.mall_blocked_from_host);

        writeCommonDataToParcel(dest);
    }

    /**
     * There is no no-argument constructor, so every instance starts from explicit values, a Parcel
     * or encoded bytes.
     */
    public ChatConfigMsgContent(String target_uid, String host_uid, int all_blocked_from_host)
    {
        this.mtarget_uid = target_uid;
        this.mhost_uid = host_uid;
        this.mall_blocked_from_host = all_blocked_from_host;
    }

	public ChatConfigMsgContent(Parcel p) {
        this.mtarget_uid = ParcelUtils.readFromParcel(p);
        this.mhost_uid = ParcelUtils.readFromParcel(p);
        this.mall_blocked_from_host = ParcelUtils.readIntFromParcel(p);
        readCommonDataFromParcel(p);
    }
	
    /**
     * A missing target_uid decodes as "". host_uid uses getString, so if it is missing the
     * JSONException skips everything after it. The blocked flag then stays 0 and the common data
     * is not read, while optInt alone would tolerate absence.
     */
    public ChatConfigMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jSONObject = new JSONObject(jsonStr);
            this.mtarget_uid = jSONObject.optString("target_uid");
            this.mhost_uid = jSONObject.getString("host_uid");
            this.mall_blocked_from_host = jSONObject.optInt("all_blocked_from_host");
            readCommonDataFromJson(jSONObject);
        } catch (JSONException e2) {
            e2.getMessage();
        }
    }
	
    public int getall_blocked_from_host() {
        return this.mall_blocked_from_host;
    }

    public String getTargetUid() {
        return this.mtarget_uid;
    }
    public String getHostUid() {
        return this.mhost_uid;
    }

    public static final Parcelable.Creator<ChatConfigMsgContent> CREATOR = new Parcelable.Creator<ChatConfigMsgContent>() {

        @Override
        public ChatConfigMsgContent createFromParcel(Parcel p) {
            return new ChatConfigMsgContent(p);
        }

        @Override
        public ChatConfigMsgContent[] newArray(int size) {
            return new ChatConfigMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns 1.0 for any count, and probabilityOfSend delegates here so the two cannot diverge.
     */
    @Override
    public double probabilityOfShow(int existAmount) {
        return 1.0d;
    }

    @Override
    public double probabilityOfSend(int existAmount) {
        return probabilityOfShow(existAmount);
    }
}
