/*
 * Carries a single integer end-message type as a chat message payload. encode and the byte-array
 * constructor handle the UTF-8 JSON form, and writeToParcel and the Parcel constructor handle the
 * Parcel form. The base-class common data comes before endMsgType in both forms. Show and send
 * probabilities are fixed at 1.0.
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

@MessageTag(value = "app:interactendmsgcontent", flag = 3)
public class InteractEndMsgContent extends BaseContent {
    private int endMsgType;

    /**
     * Builds an outgoing message and sets only endMsgType.
     */
    public InteractEndMsgContent(int endMsgType) {
        this.endMsgType = endMsgType;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            writeCommonDataToJson(jsonObj);
            jsonObj.put("endMsgType", endMsgType);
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

    public InteractEndMsgContent(byte[] data){
        String jsonstr = null;
        try{
            jsonstr = new String(data, "UTF-8");
        }catch (UnsupportedEncodingException e){
        }

        try {
            JSONObject json = new JSONObject(jsonstr);
            readCommonDataFromJson(json);
            // An absent endMsgType key gives 0, the same value as a message built with 0, so the
            // two cannot be told apart after decoding.
            this.endMsgType = json.optInt("endMsgType", 0);
        }catch (JSONException e){
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Common data must come before endMsgType because the Parcel constructor reads it first.
        // Reversing either side alone would misread both values.
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, endMsgType);
    }

    public static final Parcelable.Creator<InteractEndMsgContent> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new InteractEndMsgContent[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new InteractEndMsgContent(source);
        }
    };

    public InteractEndMsgContent(Parcel dest) {
        readCommonDataFromParcel(dest);
        endMsgType = ParcelUtils.readIntFromParcel(dest);
    }

    public int getEndMsgType() {
        return endMsgType;
    }
}
