/*
 * Carries one user's profile (uid, nickname, face URL, level, contribution, verify type, current
 * experience) and six layout doubles: an interview region given as x, y, width and height, and a
 * stream width and height. The thirteen fields travel as UTF-8 JSON bytes through encode and the
 * byte[] constructor, and as an Android Parcel through writeToParcel and the Parcel constructor.
 * The base class's common data follows them on both routes. The fields are declared at the end of
 * the class and are set only by the constructors; the getters return them unchanged.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:interactsuccessmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSuccessMsgContent extends BaseContent implements Parcelable {
    /**
     * Strings start empty rather than null, so this instance's string getters never return null;
     * every number keeps the Java default of 0, level included.
     */
    public InteractSuccessMsgContent() {
        this.uid = "";
        this.nickName = "";
        this.faceUrl = "";
    }

    /**
     * Copies all thirteen arguments without checks; the order is profile first, then interview x,
     * y, width and height, then stream width and height. Callers must follow this order, since the
     * six doubles cannot be told apart by type.
     */
    public InteractSuccessMsgContent(String uid, String nickName, String faceUrl, int level,
                                     int contribution, int verify_type, int currentExp,
                                     double interviewx, double interviewy, double interviewwidth,
                                     double interviewheight, double streamwidth, double streamheight) {
        this.uid = uid;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.level = level;
        this.contribution = contribution;
        this.verify_type = verify_type;
        this.currentExp = currentExp;
        this.interviewx = interviewx;
        this.interviewy = interviewy;
        this.interviewwidth = interviewwidth;
        this.interviewheight = interviewheight;
        this.streamwidth = streamwidth;
        this.streamheight = streamheight;
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            json.put("uid", uid);
            json.put("nickName", nickName);
            json.put("faceUrl", faceUrl);
            json.put("level", level);
            json.put("contribution", contribution);
            json.put("verify_type", verify_type);
            json.put("currentExp", currentExp);
            // Android's JSONObject.put rejects NaN and infinite doubles with a JSONException; the
            // catch then skips the remaining puts, including the common data, and encode still
            // returns the JSON built up to that point.
            json.put("interviewx", interviewx);
            json.put("interviewy", interviewy);
            json.put("interviewwidth", interviewwidth);
            json.put("interviewheight", interviewheight);
            json.put("streamwidth", streamwidth);
            json.put("streamheight", streamheight);
            writeCommonDataToJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 解析消息体,默认是通过json格式解析
    public InteractSuccessMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            // If the text is not a JSON object, JSONObject throws here: all fields stay null or 0
            // and no common data is read.
            JSONObject json = new JSONObject(jsonStr);
            uid = json.optString("uid", "");
            nickName = json.optString("nickName", "");
            faceUrl = json.optString("faceUrl", "");
            // Missing keys fall back to empty strings, level 1 and 0 for the other numbers, so a
            // payload without level decodes to 1, while the no-argument constructor gives 0.
            level = json.optInt("level", 1);
            contribution = json.optInt("contribution", 0);
            verify_type = json.optInt("verify_type", 0);
            currentExp = json.optInt("currentExp", 0);
            interviewx = json.optDouble("interviewx", 0);
            interviewy = json.optDouble("interviewy", 0);
            interviewwidth = json.optDouble("interviewwidth", 0);
            interviewheight = json.optDouble("interviewheight", 0);
            streamwidth = json.optDouble("streamwidth", 0);
            streamheight = json.optDouble("streamheight", 0);
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public double probabilityOfSend(int userLevel) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int userLevel) {
        return 1.0;
    }

    /**
     * Parcelable requires CREATOR, which rebuilds instances through the Parcel constructor below.
     */
    public static final Creator<InteractSuccessMsgContent> CREATOR = new Creator<InteractSuccessMsgContent>() {
        @Override
        public InteractSuccessMsgContent createFromParcel(Parcel source) {
            return new InteractSuccessMsgContent(source);
        }

        @Override
        public InteractSuccessMsgContent[] newArray(int size) {
            return new InteractSuccessMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the Parcel layout: three strings, four ints, six doubles, then
        // the common data. The Parcel constructor reads in the same order and must be changed
        // together with this method.
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, nickName);
        ParcelUtils.writeToParcel(dest, faceUrl);
        ParcelUtils.writeToParcel(dest, level);
        ParcelUtils.writeToParcel(dest, contribution);
        ParcelUtils.writeToParcel(dest, verify_type);
        ParcelUtils.writeToParcel(dest, currentExp);
        ParcelUtils.writeToParcel(dest, interviewx);
        ParcelUtils.writeToParcel(dest, interviewy);
        ParcelUtils.writeToParcel(dest, interviewwidth);
        ParcelUtils.writeToParcel(dest, interviewheight);
        ParcelUtils.writeToParcel(dest, streamwidth);
        ParcelUtils.writeToParcel(dest, streamheight);
        writeCommonDataToParcel(dest);
    }

    /**
     * Mirrors writeToParcel field by field; ints and doubles use separate read calls, so changing
     * a field's type means changing both sides to keep later values aligned.
     */
    public InteractSuccessMsgContent(Parcel in) {
        this.uid = ParcelUtils.readFromParcel(in);
        this.nickName = ParcelUtils.readFromParcel(in);
        this.faceUrl = ParcelUtils.readFromParcel(in);
        this.level = ParcelUtils.readIntFromParcel(in);
        this.contribution = ParcelUtils.readIntFromParcel(in);
        this.verify_type = ParcelUtils.readIntFromParcel(in);
        this.currentExp = ParcelUtils.readIntFromParcel(in);
        this.interviewx = ParcelUtils.readDoubleFromParcel(in);
        this.interviewy = ParcelUtils.readDoubleFromParcel(in);
        this.interviewwidth = ParcelUtils.readDoubleFromParcel(in);
        this.interviewheight = ParcelUtils.readDoubleFromParcel(in);
        this.streamwidth = ParcelUtils.readDoubleFromParcel(in);
        this.streamheight = ParcelUtils.readDoubleFromParcel(in);
        readCommonDataFromParcel(in);
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getContribution() {
        return contribution;
    }

    public int getVerifyType() {
        return verify_type;
    }

    public int getCurrentExp() {
        return currentExp;
    }

    public double getInterviewX() {
        return interviewx;
    }

    public double getInterviewY() {
        return interviewy;
    }

    public double getInterviewWidth() {
        return interviewwidth;
    }

    public double getInterviewHeight() {
        return interviewheight;
    }

    public double getStreamWidth() {
        return streamwidth;
    }

    public double getStreamHeight() {
        return streamheight;
    }

    private String uid;
    private String nickName;
    private String faceUrl;
    private int level;
    private int contribution;
    private int verify_type;
    private int currentExp;
    private double interviewx;
    private double interviewy;
    private double interviewwidth;
    private double interviewheight;
    private double streamwidth;
    private double streamheight;
}
