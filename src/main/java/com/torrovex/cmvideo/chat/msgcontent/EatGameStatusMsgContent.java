/*
 * Carries a video id and a status code as a chat message body. encode writes the BaseContent
 * common data followed by "vid" and "status" as UTF-8 JSON, and the byte constructor reads them
 * back, giving an empty vid when that key is missing. writeToParcel and the Parcel constructor
 * move the common data, vid and status through an Android Parcel in that order.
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

@MessageTag(flag = 3, value = "app:livegameeatstatus")
public class EatGameStatusMsgContent extends BaseContent {

    // 状态定义
    public static final int STATUS_START = 1; // 开始
    public static final int STATUS_OVER  = 2; // 结束

    private String vid; // 本场视频ID
    /**
     * Holds STATUS_START or STATUS_OVER. A decoded message lacking the "status" key gets 0, which
     * is neither value.
     */
    private int    status;
    private String score;

    @Override
    public byte[] encode(){
        JSONObject jsonObj = new JSONObject();
        try {
            writeCommonDataToJson(jsonObj);

            jsonObj.put("vid", vid);
            jsonObj.put("status",status);

            // Any exception in this block makes encode return null rather than partial JSON.
            return jsonObj.toString().getBytes("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public EatGameStatusMsgContent(byte[] data){
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            readCommonDataFromJson(jsonObj);
            setVid(jsonObj.optString("vid", ""));
            setStatus(jsonObj.optInt("status", 0));
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, vid);
        ParcelUtils.writeToParcel(dest, status);
    }

    /**
     * Common data is read first, then vid, then status, matching writeToParcel. A Parcel carries
     * no field names, so swapping two reads would corrupt both values.
     */
    public EatGameStatusMsgContent(Parcel in) {
        readCommonDataFromParcel(in);
        setVid(ParcelUtils.readFromParcel(in));
        setStatus(ParcelUtils.readIntFromParcel(in));
    }

    public static final Parcelable.Creator<EatGameStatusMsgContent> CREATOR = new Parcelable.Creator<EatGameStatusMsgContent>() {
        @Override
        public EatGameStatusMsgContent createFromParcel(Parcel source) {
            return new EatGameStatusMsgContent(source);
        }

        @Override
        public EatGameStatusMsgContent[] newArray(int size) {
            return new EatGameStatusMsgContent[size];
        }
    };

    /**
     * No-argument constructor, used to build an outgoing status message through the setters.
     */
    public EatGameStatusMsgContent(){}

    public String getVid() {
        return vid;
    }

    public int getStatus() {
        return status;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int shareNum) {
        // Returns 1 for every shareNum, and probabilityOfShow does the same.
        return 1;
    }

    @Override
    public double probabilityOfShow(int shareNum) {
        return 1;
    }
}
