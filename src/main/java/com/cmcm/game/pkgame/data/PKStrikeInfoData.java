/*
 * Holds a start time, a duration and a ratio string, and copies them through an Android Parcel
 * using the plain Parcel int and string methods.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PKStrikeInfoData implements Parcelable{
    public int startTime;
    public int duration;
    public String ratio;

    public PKStrikeInfoData(){}
    protected PKStrikeInfoData(Parcel in){
        startTime = in.readInt();
        duration = in.readInt();
        ratio = in.readString();
    }

    public static final Creator<PKStrikeInfoData> CREATOR = new Creator<PKStrikeInfoData>() {
        @Override
        public PKStrikeInfoData createFromParcel(Parcel source) {
            return new PKStrikeInfoData(source);
        }

        @Override
        public PKStrikeInfoData[] newArray(int size) {
            return new PKStrikeInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is int, int, string and must match the Parcel constructor; ratio stays a string in
     * both directions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(duration);
        dest.writeString(ratio);
    }

    /**
     * Prints startTime under the label starttime.
     */
    @Override
    public String toString(){
        return "PKStrikeInfoData{" +
                "starttime=" + startTime +
                ", duration="+ duration +
                ", ratio='" + ratio + '\'' +
                '}';
    }
}
