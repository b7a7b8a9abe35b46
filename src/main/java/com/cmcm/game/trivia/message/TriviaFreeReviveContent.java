/*
 * Carries a key and an integer type as a chat message tagged app:triviafreerevive. Like the other
 * contents here, it moves between UTF-8 JSON bytes (encode and the byte-array constructor) and a
 * Parcel (writeToParcel and the Parcel constructor used by CREATOR). In each form it writes key,
 * then type, then the inherited common data. Both probability methods return 1 for any user type.
 */
package com.cmcm.game.trivia.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:triviafreerevive", flag = 3)
public class TriviaFreeReviveContent extends BaseContent {

    private String key;
    private int type;

    /**
     * A named value for the type field. Nothing in this class compares type against it.
     */
    public static final int REVIVE_TYPE_ALL = 1;

    public TriviaFreeReviveContent() {
    }

    /**
     * Sets only the two own fields. Common data stays at whatever the base class starts with.
     */
    public TriviaFreeReviveContent(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            // A null key is dropped by JSONObject.put, and the byte-array constructor then reads
            // it back as "".
            object.put("key", this.key);
            object.put("type", this.type);

            writeCommonDataToJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
        String parse = object.toString();
        byte[] bytes = null;
        try {
            bytes = parse.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public TriviaFreeReviveContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Explicit defaults: a missing key becomes "" and a missing or non-numeric type
            // becomes 0.
            this.key = object.optString("key", "");
            this.type = object.optInt("type", 0);

            // Common data is read from the same object after the own fields.
            readCommonDataFromJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static final Parcelable.Creator<TriviaFreeReviveContent> CREATOR = new Parcelable.Creator<TriviaFreeReviveContent>() {
        @Override
        public TriviaFreeReviveContent createFromParcel(Parcel source) {
            return new TriviaFreeReviveContent(source);
        }

        @Override
        public TriviaFreeReviveContent[] newArray(int size) {
            return new TriviaFreeReviveContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (key, type, common data) must match the reads in the Parcel constructor.
        // Reordering either side without the other would misassign the fields.
        ParcelUtils.writeToParcel(dest, this.key);
        ParcelUtils.writeToParcel(dest, this.type);

        writeCommonDataToParcel(dest);
    }

    public TriviaFreeReviveContent(Parcel in) {
        // Reads in the exact order writeToParcel wrote.
        this.key = ParcelUtils.readFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);

        readCommonDataFromParcel(in);
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public double probabilityOfShow(int userType) {

        return 1;
    }

    /**
     * Like probabilityOfShow, this returns 1 whatever userType is.
     */
    @Override
    public double probabilityOfSend(int userType) {
        return 1;
    }

    @Override
    public String toString() {
        // The output starts with TriviaGameReviveMessage, not this class's name, which matters
        // when searching logs.
        return "TriviaGameReviveMessage{" +
                "key=" + key +
                ", type='" + type + '\'' +
                '}';
    }
}
