/*
 * Carries one user id as a chat message payload. encode and the byte-array constructor handle the
 * UTF-8 JSON form, and writeToParcel and the Parcel constructor handle the Parcel form. The
 * base-class common data comes before endUserId in both forms. Show and send probabilities are
 * fixed at 1.0.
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

@MessageTag(value = "app:interactendusermsgcontent", flag = 3)
public class InteractEndUserMsgContent extends BaseContent {
    private String endUserId; // 退出的观众 id

    /**
     * Builds an outgoing message and sets only endUserId.
     */
    public InteractEndUserMsgContent(String endUserId) {
        this.endUserId = endUserId;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            writeCommonDataToJson(jsonObj);
            // put drops a null endUserId, so the JSON then has no endUserId key and the byte-array
            // constructor yields an empty string instead.
            jsonObj.put("endUserId", endUserId);
        }catch (JSONException e){
            e.getMessage();
        }

        String jsonstr = jsonObj.toString();
        try {
            return jsonstr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    /**
     * Decodes the bytes that encode produces. If they are not valid JSON, the exception is caught
     * and endUserId stays null.
     */
    public InteractEndUserMsgContent(byte[] data){
        String jsonstr = null;
        try{
            jsonstr = new String(data, "UTF-8");
        }catch (UnsupportedEncodingException e){
        }

        try {
            JSONObject json = new JSONObject(jsonstr);
            readCommonDataFromJson(json);
            this.endUserId = json.optString("endUserId","");
        }catch (JSONException e){
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeCommonDataToParcel(dest);
        // Written after common data to match the read order in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, endUserId);
    }

    public static final Parcelable.Creator<InteractEndUserMsgContent> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new InteractEndUserMsgContent[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new InteractEndUserMsgContent(source);
        }
    };

    public InteractEndUserMsgContent(Parcel dest) {
        readCommonDataFromParcel(dest);
        endUserId = ParcelUtils.readFromParcel(dest);
    }

    public String getEndUserId() {
        return endUserId;
    }
}
