/*
 * Pairs a timestamp with a list of likes in a Parcelable, written and read in that order, with
 * each like rebuilt through LikeBO.CREATOR.
 */
package com.cmcm.dynamic.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LikeConfig implements Parcelable {

    public long timestamp;
    public List<LikeBO> likes = new ArrayList<>();

    public static final Creator<LikeConfig> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new LikeConfig[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new LikeConfig(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeTypedList(likes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LikeConfig() {
    }

    protected LikeConfig(Parcel in) {
        timestamp = in.readLong();
        // Returns null when a null list was written, so a copy from a parcel can lose the
        // empty-list default.
        this.likes = in.createTypedArrayList(LikeBO.CREATOR);
    }
}
