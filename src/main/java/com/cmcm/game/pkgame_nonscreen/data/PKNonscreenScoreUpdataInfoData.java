/*
 * Wraps a text and a list of PKNonscreenScoreInfoData score entries as a Parcelable. Both fields
 * go through ParcelUtils on write and on read, so each field's encoding matches on both sides.
 */
package com.cmcm.game.pkgame_nonscreen.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;

public class PKNonscreenScoreUpdataInfoData implements Parcelable {

    private String text;
    /**
     * Starts empty, so an instance made with the no-argument constructor holds a non-null list
     * until the field is reassigned.
     */
    private ArrayList<PKNonscreenScoreInfoData> scoreInfos = new ArrayList<>();

    public PKNonscreenScoreUpdataInfoData() {
    }

    /**
     * Reads text and the list with ParcelUtils, as writeToParcel writes them; change both together.
     */
    protected PKNonscreenScoreUpdataInfoData(Parcel in) {
        text = ParcelUtils.readFromParcel(in);
        scoreInfos = ParcelUtils.readListFromParcel(in, PKNonscreenScoreInfoData.class);
    }

    public static final Creator<PKNonscreenScoreUpdataInfoData> CREATOR = new Creator<PKNonscreenScoreUpdataInfoData>() {
        @Override
        public PKNonscreenScoreUpdataInfoData createFromParcel(Parcel in) {
            return new PKNonscreenScoreUpdataInfoData(in);
        }

        @Override
        public PKNonscreenScoreUpdataInfoData[] newArray(int size) {
            return new PKNonscreenScoreUpdataInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Text goes first, then the list; the Parcel constructor depends on this order.
        ParcelUtils.writeToParcel(dest, text);
        ParcelUtils.writeToParcel(dest, scoreInfos);
    }
}
