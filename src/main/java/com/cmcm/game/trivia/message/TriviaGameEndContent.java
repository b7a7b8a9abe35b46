/*
 * Marks the end of a trivia game as a chat message tagged app:triviagameover. It carries no fields
 * of its own: the JSON bytes and the Parcel hold only the inherited common data. encode and the
 * byte-array constructor handle the JSON form, and writeToParcel and the Parcel constructor handle
 * the parcel form, each calling just the matching common-data helper. Both probability methods
 * return 1 for any user type.
 */
package com.cmcm.game.trivia.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:triviagameover", flag = 3)
public class TriviaGameEndContent extends BaseContent {

    public TriviaGameEndContent() {

    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        // Only common data is written into the fresh object, so the encoded message holds nothing
        // else.
        writeCommonDataToJson(object);
        String parse = object.toString();
        byte[] bytes = null;
        try {
            bytes = parse.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public TriviaGameEndContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Decoding reads only common data; any other keys in the payload are ignored.
            readCommonDataFromJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static final Parcelable.Creator<TriviaGameEndContent> CREATOR = new Parcelable.Creator<TriviaGameEndContent>() {
        @Override
        public TriviaGameEndContent createFromParcel(Parcel source) {
            return new TriviaGameEndContent(source);
        }

        @Override
        public TriviaGameEndContent[] newArray(int size) {
            return new TriviaGameEndContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only common data, matching what the Parcel constructor reads back.
        writeCommonDataToParcel(dest);
    }

    public TriviaGameEndContent(Parcel in) {
        // The read sequence is the same single step that writeToParcel performs.
        readCommonDataFromParcel(in);
    }

    @Override
    public double probabilityOfShow(int userType) {

        return 1;
    }

    @Override
    public double probabilityOfSend(int userType) {
        return 1;
    }

}
