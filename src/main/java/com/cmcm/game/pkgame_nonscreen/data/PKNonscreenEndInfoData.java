/*
 * Carries an end-of-round text and a list of per-user entries between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order that writeToParcel
 * writes them, so the two must change together.
 */
package com.cmcm.game.pkgame_nonscreen.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;

public class PKNonscreenEndInfoData implements Parcelable {
    private String text;
    private ArrayList<PKNonscreenUserInfoData> userInfos = new ArrayList<>();

    protected PKNonscreenEndInfoData(Parcel in) {
        text = in.readString();
        // The list is read with ParcelUtils to match the ParcelUtils write in writeToParcel.
        // Whatever this returns replaces the field's initial empty list.
        userInfos = ParcelUtils.readListFromParcel(in, PKNonscreenUserInfoData.class);
    }

    public static final Creator<PKNonscreenEndInfoData> CREATOR = new Creator<PKNonscreenEndInfoData>() {
        @Override
        public PKNonscreenEndInfoData createFromParcel(Parcel in) {
            return new PKNonscreenEndInfoData(in);
        }

        @Override
        public PKNonscreenEndInfoData[] newArray(int size) {
            return new PKNonscreenEndInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        ParcelUtils.writeToParcel(dest, userInfos);
    }
}
