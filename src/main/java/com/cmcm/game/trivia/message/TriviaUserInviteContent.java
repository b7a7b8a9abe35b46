/*
 * An IM message content tagged app:livegametriviauserlife that carries a single count,
 * current_life, alongside BaseContent's common data. encode and the byte[] constructor convert it
 * to and from a UTF-8 JSON object. writeToParcel and the Parcel constructor (used by CREATOR) move
 * it through an Android Parcel. In both forms current_life comes first and the common data
 * follows, and each reader must keep that order.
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

@MessageTag(value = "app:livegametriviauserlife", flag = 3)
public class TriviaUserInviteContent extends BaseContent {

    /**
     * 当前剩余生命
     */
    private int current_life;

    public TriviaUserInviteContent() {
    }

    /**
     * Produces the UTF-8 bytes of a JSON object holding current_life as a number, plus whatever
     * writeCommonDataToJson adds; the byte[] constructor reads the same key back.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current_life", current_life);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TriviaUserInviteContent(byte[] data) {
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing current_life reads as 0, and the common data is read only after it.
            current_life = jsonObject.optInt("current_life", 0);
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // current_life goes first and the common data second; the Parcel constructor reads them
        // back in exactly this order.
        ParcelUtils.writeToParcel(dest, current_life);
        writeCommonDataToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TriviaUserInviteContent> CREATOR = new Creator<TriviaUserInviteContent>() {

        @Override
        public TriviaUserInviteContent createFromParcel(Parcel source) {
            return new TriviaUserInviteContent(source);
        }

        @Override
        public TriviaUserInviteContent[] newArray(int size) {
            return new TriviaUserInviteContent[size];
        }
    };

    public TriviaUserInviteContent(Parcel in) {
        current_life = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    /**
     * Both probabilities are fixed at 1.0 whatever user type is passed.
     */
    @Override
    public double probabilityOfSend(int sendUserType) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int showUserType) {
        return 1.0;
    }

    public int getCurrent_life() {
        return current_life;
    }

    public void setCurrent_life(int current_life) {
        this.current_life = current_life;
    }

    /**
     * Prints only the tag name and current_life, not the common data.
     */
    @Override
    public String toString() {
        return "livegametriviauserlife  " +
                "current_life:" + current_life;
    }
}
