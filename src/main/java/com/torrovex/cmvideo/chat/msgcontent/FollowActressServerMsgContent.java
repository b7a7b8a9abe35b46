/*
 * Carries a follow notice of the same shape as the client follow message, under its own tag and
 * with an integer type instead of a type string. The JSON path (encode and the byte[] constructor)
 * and the parcel path (writeToParcel and the Parcel constructor) each handle logo, name, uid,
 * fuid, fname and type. Each path then hands off to the base class for its shared data. Show
 * probability is fixed at 1, and send probability scales with the count passed in.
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

@MessageTag(flag = 3, value = "app:followmsgserver")
public class FollowActressServerMsgContent extends BaseContent {
    /**
     * Android calls this creator to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<FollowActressServerMsgContent> CREATOR = new Parcelable.Creator() {
        public FollowActressServerMsgContent createFromParcel(Parcel source) {
            return new FollowActressServerMsgContent(source);
        }

        public FollowActressServerMsgContent[] newArray(int size) {
            return new FollowActressServerMsgContent[size];
        }
    };
    private String sMyName = "";
    private String sLogo = "";
    private String sUid = "";
    private String fUid;
    private String fName;
    /**
     * The five-argument constructor leaves this at 0; only setType or one of the decoding
     * constructors changes it.
     */
    private int type;

    /**
     * Sets the five string fields as given, nulls included, and leaves type at 0.
     */
    public FollowActressServerMsgContent(String myName, String logo, String uid, String fuid, String fname) {
        this.sMyName = myName;
        this.sLogo = logo;
        this.sUid = uid;
        this.fName = fname;
        this.fUid = fuid;
    }

    public FollowActressServerMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Missing string keys become "" through optString. optInt gives 0 when "type" is
            // absent or cannot be read as a number, which matches the field default.
            setLogo(jsonObj.optString("logo"));
            setName(jsonObj.optString("name"));
            setUid(jsonObj.optString("uid"));
            setFuid(jsonObj.optString("fuid"));
            setFName(jsonObj.optString("fname"));
            setType(jsonObj.optInt("type"));
            // Base-class fields are read after this class's keys, from the same object.
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {

            e.getMessage();
        }
    }

    /**
     * Must mirror writeToParcel field for field. type is read as an int to match the boxed Integer
     * written there.
     */
    public FollowActressServerMsgContent(Parcel source) {
        setLogo(ParcelUtils.readFromParcel(source));
        setName(ParcelUtils.readFromParcel(source));
        setUid(ParcelUtils.readFromParcel(source));
        setFuid(ParcelUtils.readFromParcel(source));
        setFName(ParcelUtils.readFromParcel(source));
        setType(ParcelUtils.readIntFromParcel(source));
        readCommonDataFromParcel(source);
    }

    public String getName() {
        return this.sMyName;
    }

    public void setName(String Name) {
        this.sMyName = Name;
    }

    public String getLogo() {
        return this.sLogo;
    }

    public void setLogo(String logo) {
        this.sLogo = logo;
    }

    public String getFName() {
        return this.fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getUid() {
        return this.sUid;
    }

    public void setUid(String Uid) {
        this.sUid = Uid;
    }

    public String getFuid() {
        return this.fUid;
    }

    public void setFuid(String fuid) {
        this.fUid = fuid;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("logo", this.sLogo);
            jsonObj.put("name", this.sMyName);
            jsonObj.put("uid", this.sUid);
            jsonObj.put("fuid", this.fUid);
            jsonObj.put("fname", this.fName);
            // put with an int stores type as a JSON number, which optInt reads back on decode.
            jsonObj.put("type", this.type);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.sLogo);
        ParcelUtils.writeToParcel(dest, this.sMyName);
        ParcelUtils.writeToParcel(dest, this.sUid);
        ParcelUtils.writeToParcel(dest, this.fUid);
        ParcelUtils.writeToParcel(dest, this.fName);
        // Boxed so that ParcelUtils writes it as an integer that readIntFromParcel can read back.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.type));
        writeCommonDataToParcel(dest);
    }

    public int describeContents() {
        return 0;
    }


    public double probabilityOfShow(int i) {
        return 1.0d;
    }


    /**
     * A positive count gives count × 0.0001, quartered below 10000. For example, 400 gives 0.04 /
     * 4 = 0.01, and 10000 gives 1.0 with no quartering. A count of 0 or less returns 1.0.
     */
    public double probabilityOfSend(int liveCount) {
        if (liveCount > 0) {
            double probability = ((double) liveCount) * 1.0E-4d;
            if (liveCount < 10000) {
                return probability / 4.0d;
            }
            return probability;
        }
        return 1.0d;
    }
}
