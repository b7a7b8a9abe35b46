/*
 * Carries a box's id, total coin count and remaining time as a Parcelable, so it can be passed
 * between Android components and rebuilt through CREATOR.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

/**
 * Description 本地将这些参数统一放到这里来，主要包含的功能有：
 *     获得 boxid ,totalCoin, leftTime
 */
public class BoxInfo implements Parcelable {

    public String boxId;
    public int totalCoin;
    public int leftTime;

    public BoxInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (boxId, totalCoin, leftTime);
     * changing one order without the other misaligns every value read after it.
     */
    protected BoxInfo(Parcel in) {
        boxId = in.readString();
        totalCoin = in.readInt();
        leftTime = in.readInt();
    }

    public static final Creator<BoxInfo> CREATOR = new Creator<BoxInfo>() {
        @Override
        public BoxInfo createFromParcel(Parcel in) {
            return new BoxInfo(in);
        }

        @Override
        public BoxInfo[] newArray(int size) {
            return new BoxInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(boxId);
        dest.writeInt(totalCoin);
        dest.writeInt(leftTime);
    }

    @Override
    public String toString() {
        return "BoxInfo{" +
                "id='" + boxId + '\'' +
                ", totalCoin=" + totalCoin +
                ", leftTime='" + leftTime + '\'' +
                '}';
    }
}
