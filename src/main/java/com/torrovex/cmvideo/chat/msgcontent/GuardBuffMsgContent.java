/*
 * Carries two integers, countdown and sleeptime, as a tagged chat message and converts them to and
 * from UTF-8 JSON bytes and Android parcels. Each writer puts countdown, then sleeptime, then the
 * inherited common data. Each reader takes them back in that order through the setters.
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

@MessageTag(value = "app:guardbuffermsgcontent", flag = 3)
public class GuardBuffMsgContent extends BaseContent {

    private int countdown;
    private int sleeptime;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public int getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

    @Override
    public byte[] encode() {
        JSONObject sJo = new JSONObject();
        try {
            sJo.put("countdown", countdown);
            sJo.put("sleeptime", sleeptime);
            // The common data is added after the two keys, in the same object. If a put throws,
            // the exception is dropped and encoding continues with the keys already present.
            writeCommonDataToJson(sJo);
        } catch (JSONException e) {
            e.getMessage();
        }

        String sJsonString = sJo.toString();
        try {
            return sJsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Parcels hold no field names, so this sequence must match the parcel constructor:
        // countdown, sleeptime, then common data.
        ParcelUtils.writeToParcel(parcel, countdown);
        ParcelUtils.writeToParcel(parcel, sleeptime);

        writeCommonDataToParcel(parcel);
    }

    public GuardBuffMsgContent(Parcel sParcel) {
        setCountdown(ParcelUtils.readIntFromParcel(sParcel));
        setSleeptime(ParcelUtils.readIntFromParcel(sParcel));
        readCommonDataFromParcel(sParcel);
    }

    public GuardBuffMsgContent(byte[] sMsg) {

        String sJsonString = null;
        try {
            sJsonString = new String(sMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject sJo = new JSONObject(sJsonString);
            // Both keys are required. A missing or non-numeric value throws, the stack trace is
            // printed, any field not yet set stays 0, and the common data is not read. For
            // example, JSON with countdown 5 and no sleeptime leaves sleeptime at 0.
            setCountdown(sJo.getInt("countdown"));
            setSleeptime(sJo.getInt("sleeptime"));
            readCommonDataFromJson(sJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<GuardBuffMsgContent> CREATOR = new Parcelable.Creator<GuardBuffMsgContent>() {
        public GuardBuffMsgContent createFromParcel(Parcel source) {
            return new GuardBuffMsgContent(source);
        }

        public GuardBuffMsgContent[] newArray(int size) {
            return new GuardBuffMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1.0D;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1.0D;
    }

}
