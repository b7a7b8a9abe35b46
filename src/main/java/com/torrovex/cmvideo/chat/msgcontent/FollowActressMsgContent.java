/*
 * Carries a follow notice between chat clients as a message payload. It holds the sender's name,
 * logo and uid, the followed party's uid and name, and a type string. The payload is serialized
 * two ways that must stay symmetric. encode and the byte[] constructor use JSON keys over UTF-8,
 * while writeToParcel and the Parcel constructor use a fixed field order through ParcelUtils. Both
 * paths add the base class's shared data after this class's own fields. The probability overrides
 * show the message every time and thin out sending as the count passed in grows.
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

@MessageTag(flag = 3, value = "app:followactressmsgcontent")
public class FollowActressMsgContent extends BaseContent {
    /**
     * Android calls this creator to rebuild instances from a Parcel and to allocate typed arrays,
     * so it must stay public static and keep the name CREATOR.
     */
    public static final Parcelable.Creator<FollowActressMsgContent> CREATOR = new Parcelable.Creator<FollowActressMsgContent>() {
        public FollowActressMsgContent createFromParcel(Parcel source) {
            return new FollowActressMsgContent(source);
        }

        public FollowActressMsgContent[] newArray(int size) {
            return new FollowActressMsgContent[size];
        }
    };
    /**
     * These are the values meant for sType; the code here only uses NORMAL_TYPE, as the default.
     */
    public static final String NORMAL_TYPE = "0";
    public static final String UNIONLIVE_TYPE = "1";
    public static final String OFFICIAL_TYPE = "2";
    private String sMyName = "";
    private String sLogo = "";
    private String sUid = "";
    private String fUid;
    private String fName;
    /**
     * The five-argument constructor leaves this at "0". The byte[] constructor overwrites it with
     * optString, which gives "" rather than "0" when the JSON has no sType key.
     */
    private String sType = NORMAL_TYPE;

    /**
     * Stores the arguments as given, so a null argument replaces the "" initializer of its field.
     */
    public FollowActressMsgContent(String sName, String logo, String uid, String fuid, String fname) {
        this.sMyName = sName;
        this.sLogo = logo;
        this.sUid = uid;
        this.fName = fname;
        this.fUid = fuid;
    }

    public FollowActressMsgContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // optString returns "" for a missing key, so absent fields become empty strings
            // instead of failing. A JSONException skips the remaining setters and the base data,
            // leaving those fields at their initial values.
            JSONObject jsonObj = new JSONObject(jsonStr);

            setLogo(jsonObj.optString("logo"));
            setName(jsonObj.optString("name"));
            setUid(jsonObj.optString("uid"));
            setFuid(jsonObj.optString("fuid"));
            setFName(jsonObj.optString("fname"));
            setsType(jsonObj.optString("sType"));
            // Base-class fields are read from the same JSON object after this class's own keys.
            readCommonDataFromJson(jsonObj);

        } catch (JSONException e) {

            e.getMessage();
        }
    }

    /**
     * Reads in the same order writeToParcel writes: logo, name, uid, fuid, fname, sType, then the
     * base data. Changing only one side misaligns every later field.
     */
    public FollowActressMsgContent(Parcel source) {
        setLogo(ParcelUtils.readFromParcel(source));
        setName(ParcelUtils.readFromParcel(source));
        setUid(ParcelUtils.readFromParcel(source));
        setFuid(ParcelUtils.readFromParcel(source));
        setFName(ParcelUtils.readFromParcel(source));
        setsType(ParcelUtils.readFromParcel(source));
        readCommonDataFromParcel(source);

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

    public String getFName() {
        return fName;
    }

    public void setFName(String fname) {
        this.fName = fname;
    }

    public String getUid() {
        return sUid;
    }

    public void setUid(String uid) {
        this.sUid = uid;
    }

    public String getFuid() {
        return fUid;
    }

    public void setFuid(String fuid) {
        this.fUid = fuid;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("logo", sLogo);
            jsonObj.put("name", sMyName);
            jsonObj.put("uid", sUid);
            jsonObj.put("fuid", fUid);
            jsonObj.put("fname", fName);
            jsonObj.put("sType", sType);
            // The base class adds its keys to the same object, so its key names must not clash
            // with the six above.
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {

            e.getMessage();
        }

        try {
            // The byte[] constructor decodes these bytes with the same UTF-8 charset.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * This field order is the contract with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, fUid);
        ParcelUtils.writeToParcel(dest, fName);
        ParcelUtils.writeToParcel(dest, sType);
        writeCommonDataToParcel(dest);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfShow(int historyMessageCount) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int historyMessageCount) {
        // For a positive count the result is count × 0.0001, divided by 4 below 10000. For
        // example, 2000 gives 0.2 / 4 = 0.05 and 9999 gives about 0.25. 10000 gives 1.0 and 20000
        // gives 2.0. A count of zero or less returns 1.
        if (historyMessageCount > 0) {
            double s = historyMessageCount * 1.0d;
            s = s * 1E-4d;
            if (historyMessageCount < 10000) {
                s /= 4;
            }
            return s;
        }
        return 1;
    }
}
