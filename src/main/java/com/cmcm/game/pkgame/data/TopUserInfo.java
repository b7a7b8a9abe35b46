/*
 * Holds a uid and a logo string for one entry of PKGameUserData.topThreeList and parcels them as
 * two plain strings.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TopUserInfo implements Parcelable{
    public String uid;
    public String logo;


    protected TopUserInfo(Parcel in) {
        uid = in.readString();
        logo = in.readString();
    }
    public TopUserInfo(){}

    /**
     * Writes uid, then logo, and the Parcel constructor reads them in that order; PKGameUserData
     * writes a list of these with writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopUserInfo> CREATOR = new Creator<TopUserInfo>() {
        @Override
        public TopUserInfo[] newArray(int size) {
            return new TopUserInfo[size];
        }

        @Override
        public TopUserInfo createFromParcel(Parcel in) {
            return new TopUserInfo(in);
        }
    };
}
