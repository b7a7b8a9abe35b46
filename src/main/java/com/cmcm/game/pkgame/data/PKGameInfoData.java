/*
 * Holds the settings and state of one PK game round and passes them between components as a
 * Parcelable. updateFromJson fills title, punishment, id, loading time, success flag and strikes
 * from a server object, while PKGamePositionData sets most other fields directly. The parcel
 * constructor reads fields in the same order writeToParcel writes them, so both lists must change
 * together.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKGameInfoData implements Parcelable {
    public String gameId;
    public long startTime;
    public long pkTime; //pk时长
    public long punishTime; //惩罚时长
    private long loadingTime;
    public String pkTitle;//pk标题
    public String punishText;//pk惩罚
    private int success = -1;//本期pk是否成功
    public ArrayList<PKStrikeInfoData> strikes = new ArrayList<>(); //脉冲
    public int status = -1;
    public String backUrl;
    public int pkType;
    public int maxScore = 0; //排行榜分值上限
    public  int curScore = 0; //当前分值
    /**
     * timestamp, enabled, mode, punishGift and retryTime are not written to the parcel, so a copy
     * rebuilt from one holds their defaults: enabled true, mode 1, and zero or null for the rest.
     */
    public long timestamp;
    public String extraInfo1;
    public String extraInfo2;
    public String extraInfo3;
    public boolean enabled = true;
    public int mode = 1;
    public PKPunishGift punishGift;
    public long retryTime;


    @Override
    public String toString() {
        // For a game "g1" with pkTime 60 and no strikes this yields "gameid = g1;pkTime = 60;";
        // each strike's own text then follows with a semicolon.
        String str = "";
        str += "gameid = " + gameId + ";";
        str += "pkTime = " + pkTime + ";";
        for (int i = 0; i < strikes.size(); i++) {
            str = str + strikes.get(i).toString() + ";";
        }

        return str;
    }

    public PKGameInfoData() {
    }

    /**
     * Reads with the ParcelUtils helpers in exactly the order writeToParcel uses; any mismatch
     * would shift every later field.
     */
    protected PKGameInfoData(Parcel in) {
        gameId = ParcelUtils.readFromParcel(in);
        startTime = ParcelUtils.readLongFromParcel(in);
        pkTime = ParcelUtils.readLongFromParcel(in);
        punishTime = ParcelUtils.readLongFromParcel(in);
        loadingTime = ParcelUtils.readLongFromParcel(in);
        pkTitle = ParcelUtils.readFromParcel(in);
        punishText = ParcelUtils.readFromParcel(in);
        success = ParcelUtils.readIntFromParcel(in);
        strikes = ParcelUtils.readListFromParcel(in, PKStrikeInfoData.class);
        status = ParcelUtils.readIntFromParcel(in);
        backUrl = ParcelUtils.readFromParcel(in);
        pkType = ParcelUtils.readIntFromParcel(in);
        maxScore = ParcelUtils.readIntFromParcel(in);
        curScore = ParcelUtils.readIntFromParcel(in);
        extraInfo1 = ParcelUtils.readFromParcel(in);
        extraInfo2 = ParcelUtils.readFromParcel(in);
        extraInfo3 = ParcelUtils.readFromParcel(in);
    }

    /**
     * A null object leaves every field unchanged. Missing string keys become empty strings and
     * missing numbers 0, so an absent key overwrites an earlier value instead of keeping it.
     */
    public final void updateFromJson(JSONObject dataJson) {
        if (dataJson == null)
            return;
        punishText = dataJson.optString("punish");
        pkTitle = dataJson.optString("pktitle");
        gameId = dataJson.optString("gameid");
        loadingTime = dataJson.optLong("loadingtime");
        success = dataJson.optInt("success");

        // Strikes are appended to the current list without clearing it, so calling this twice adds
        // the same strikes again.
        JSONArray scopeJsonArray = dataJson.optJSONArray("strike");
        if (scopeJsonArray != null) {
            if (scopeJsonArray.length() > 0) {
                for (int i = 0; i < scopeJsonArray.length(); i++) {

                    PKStrikeInfoData infoData = new PKStrikeInfoData();
                    infoData.duration = scopeJsonArray.optJSONObject(i).optInt("duration");
                    infoData.ratio = scopeJsonArray.optJSONObject(i).optString("ratio");
                    infoData.startTime = scopeJsonArray.optJSONObject(i).optInt("starttime");
                    strikes.add(infoData);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, gameId);
        ParcelUtils.writeToParcel(dest, startTime);
        ParcelUtils.writeToParcel(dest, pkTime);
        ParcelUtils.writeToParcel(dest, punishTime);
        ParcelUtils.writeToParcel(dest, loadingTime);
        ParcelUtils.writeToParcel(dest, pkTitle);
        ParcelUtils.writeToParcel(dest, punishText);
        ParcelUtils.writeToParcel(dest, success);
        // Strikes are written as a list and read back as PKStrikeInfoData in the parcel
        // constructor.
        ParcelUtils.writeToParcel(dest, strikes);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, backUrl);
        ParcelUtils.writeToParcel(dest, pkType);
        ParcelUtils.writeToParcel(dest, maxScore);
        ParcelUtils.writeToParcel(dest, curScore);
        ParcelUtils.writeToParcel(dest, extraInfo1);
        ParcelUtils.writeToParcel(dest, extraInfo2);
        ParcelUtils.writeToParcel(dest, extraInfo3);
    }

    /**
     * Lets Android rebuild instances from a parcel through the protected constructor.
     */
    public static final Creator<PKGameInfoData> CREATOR = new Creator<PKGameInfoData>() {
        @Override
        public PKGameInfoData createFromParcel(Parcel in) {
            return new PKGameInfoData(in);
        }

        @Override
        public PKGameInfoData[] newArray(int size) {
            return new PKGameInfoData[size];
        }
    };
}
