/*
 * Holds one user's score, ranking and uid as a Parcelable, written as two ints then a string and
 * read back in that same order.
 */
package com.cmcm.game.pkgame_nonscreen.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PKNonscreenScoreInfoData implements Parcelable {
    private int score;
    private int ranking;
    private String uid;

    /**
     * Leaves score and ranking at 0 and uid null.
     */
    public PKNonscreenScoreInfoData() {
    }

    protected PKNonscreenScoreInfoData(Parcel in) {
        score = in.readInt();
        ranking = in.readInt();
        uid = in.readString();
    }

    public static final Creator<PKNonscreenScoreInfoData> CREATOR = new Creator<PKNonscreenScoreInfoData>() {
        @Override
        public PKNonscreenScoreInfoData createFromParcel(Parcel in) {
            return new PKNonscreenScoreInfoData(in);
        }

        @Override
        public PKNonscreenScoreInfoData[] newArray(int size) {
            return new PKNonscreenScoreInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order score, ranking, uid must match the reads in the Parcel constructor.
        // Swapping the two ints would silently exchange score and ranking.
        dest.writeInt(score);
        dest.writeInt(ranking);
        dest.writeString(uid);
    }
}
