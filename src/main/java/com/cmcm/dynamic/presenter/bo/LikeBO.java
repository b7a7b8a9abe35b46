package com.cmcm.dynamic.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One like of a feed: who liked it and when; fields are parcelled in declaration order.
 */
public class LikeBO implements Parcelable {
    public String uid = "";
    public String nickname = "";
    public String face = "";
    public long time;
    public String sex = "";
    public int level;
    public int relation;
    public int verified;
    public int coins;

    public static final Creator<LikeBO> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new LikeBO[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new LikeBO(source);
        }
    };

    public LikeBO() {
    }

    protected LikeBO(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        face = in.readString();
        time = in.readLong();
        sex = in.readString();
        level = in.readInt();
        relation = in.readInt();
        verified = in.readInt();
        coins = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(face);
        dest.writeLong(time);
        dest.writeString(sex);
        dest.writeInt(level);
        dest.writeInt(relation);
        dest.writeInt(verified);
        dest.writeInt(coins);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LikeBO && TextUtils.equals(uid, ((LikeBO) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
