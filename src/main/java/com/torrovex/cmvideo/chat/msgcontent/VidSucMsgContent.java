/*
 * Carries a short-video-ready notice holding five strings: feed id, video id, cover URL, play URL
 * and a type. Fields start as empty strings and are filled from a UTF-8 JSON object, a Parcel, or
 * direct assignment to the public fields. The JSON keys differ from the field names, so encode and
 * the byte-array constructor must keep the same mapping. Both Parcel methods must also keep the
 * same order of the five strings, followed by the common data.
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

/**
 * 短视频生成成功通知
 */
@MessageTag(value = "app:short_video_success_notify", flag = 3)
public class VidSucMsgContent extends BaseContent {
    public String feedId="";
    public String vid="";
    /**
     * coverUrl maps to the JSON key url, and playUrl maps to video_source.
     */
    public String coverUrl="";
    public String playUrl="";
    public String type="";
    public VidSucMsgContent(){}
    @Override
    public double probabilityOfSend(int userCount) {
        // Returns 1.0 for any user count, as does probabilityOfShow.
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int userCount) {
        return 1.0;
    }

    public VidSucMsgContent(Parcel in) {
        feedId = ParcelUtils.readFromParcel(in);
        vid=ParcelUtils.readFromParcel(in);
        coverUrl=ParcelUtils.readFromParcel(in);
        playUrl=ParcelUtils.readFromParcel(in);
        type=ParcelUtils.readFromParcel(in);
        readCommonDataFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // These key names must match the ones read in the byte-array constructor; for example,
            // renaming url on one side would leave coverUrl empty after a round trip.
            jsonObject.put("feed_id",  feedId);
            jsonObject.put("vid",  vid);
            jsonObject.put("url",  coverUrl);
            jsonObject.put("video_source",  playUrl);
            jsonObject.put("type",  type);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public VidSucMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Keys missing from the payload become empty strings, matching the field defaults.
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.feedId = jsonObject.optString("feed_id");
            this.vid = jsonObject.optString("vid");
            this.coverUrl = jsonObject.optString("url");
            this.playUrl = jsonObject.optString("video_source");
            this.type = jsonObject.optString("type");
            readCommonDataFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        // Delegates to the base class instead of returning a constant.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest,this.feedId);
        ParcelUtils.writeToParcel(dest,this.vid);
        ParcelUtils.writeToParcel(dest,this.coverUrl);
        ParcelUtils.writeToParcel(dest,this.playUrl);
        ParcelUtils.writeToParcel(dest,this.type);
        writeCommonDataToParcel(dest);
    }


    public static final Parcelable.Creator<VidSucMsgContent> CREATOR = new Parcelable.Creator<VidSucMsgContent>() {
        @Override
        public VidSucMsgContent createFromParcel(Parcel source) {
            return new VidSucMsgContent(source);
        }

        @Override
        public VidSucMsgContent[] newArray(int size) {
            return new VidSucMsgContent[size];
        }
    };
}
