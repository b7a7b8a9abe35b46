/*
 * Carries a video id and a user id as a chat message body, with the BaseContent common data placed
 * first in both formats. encode builds UTF-8 JSON with the keys "vid" and "uid", and the byte
 * constructor parses them back. writeToParcel and the Parcel constructor move the same values
 * through an Android Parcel. There is no no-argument constructor, so instances come only from the
 * two decoding constructors.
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

@MessageTag(flag = 3, value = "app:livelistplusweight")
public class EatGameRecommendMsgContent extends BaseContent {
    private String vid;
    private String uid;

    @Override
    public byte[] encode(){
        JSONObject jsonObj = new JSONObject();
        try {
            writeCommonDataToJson(jsonObj);

            jsonObj.put("vid",vid);
            jsonObj.put("uid",uid);

            // Any failure in this block, whether from JSON or from encoding, is caught by the
            // broad catch. encode then returns null instead of partial bytes.
            return jsonObj.toString().getBytes("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public EatGameRecommendMsgContent(byte[] data){
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            readCommonDataFromJson(jsonObj);
            // A missing vid or uid decodes to an empty string, not null.
            setVid(jsonObj.optString("vid", ""));
            setUid(jsonObj.optString("uid", ""));
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeCommonDataToParcel(dest);

        // Writes strings with ParcelUtils so that ParcelUtils.readFromParcel reads them back in
        // the constructor below. The order is the common data, then vid, then uid.
        ParcelUtils.writeToParcel(dest, vid);
        ParcelUtils.writeToParcel(dest, uid);
    }

    public EatGameRecommendMsgContent(Parcel in) {
        readCommonDataFromParcel(in);

        setVid(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
    }

    public static final Parcelable.Creator<EatGameRecommendMsgContent> CREATOR = new Parcelable.Creator<EatGameRecommendMsgContent>() {
        @Override
        public EatGameRecommendMsgContent createFromParcel(Parcel source) {
            return new EatGameRecommendMsgContent(source);
        }

        @Override
        public EatGameRecommendMsgContent[] newArray(int size) {
            return new EatGameRecommendMsgContent[size];
        }
    };


    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int shareNum) {
        return 1;
    }
}
