/*
 * Groups comments with a timestamp and a display limit in a Parcelable. It writes timestamp, the
 * typed comment list and displayLimit in order, and the Parcel constructor reads them back the
 * same way, rebuilding each comment through CommentBO.CREATOR.
 */
package com.cmcm.dynamic.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentConfig implements Parcelable {

    public long timestamp;
    public List<CommentBO> comments = new ArrayList<>();
    /**
     * Defaults to 2 when built with the no-arg constructor; a parcelled copy takes whatever value
     * was written.
     */
    public int displayLimit = 2;

    public static final Creator<CommentConfig> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new CommentConfig[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new CommentConfig(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeTypedList(comments);
        dest.writeInt(displayLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CommentConfig() {
    }

    protected CommentConfig(Parcel in) {
        timestamp = in.readLong();
        // createTypedArrayList returns null when a null list was written, so a copy can hold null
        // comments even though new instances start with an empty list.
        this.comments = in.createTypedArrayList(CommentBO.CREATOR);
        displayLimit = in.readInt();
    }
}
