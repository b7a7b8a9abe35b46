/*
 * Carries a user's details (uid, nickname, follow state, friend count, friend list and timestamp)
 * as a Parcelable, so it can be written to and rebuilt from a Parcel, with equality keyed on uid
 * alone.
 */
package com.cmcm.user.personal.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.user.account.AnchorFriend;

import java.util.List;

public class InsDetailsBo implements Parcelable {

    public long timestamp;
    public boolean followed;
    public String nickname, uid;
    public int friendCount;
    public List<AnchorFriend> friends;

    public InsDetailsBo() {
        super();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: nickname, followed, uid,
     * friendCount, timestamp, friends. Changing the order on one side only misaligns every later
     * read.
     */
    protected InsDetailsBo(Parcel in) {
        nickname = in.readString();
        // followed is stored as a single byte, 1 or 0, and any nonzero byte reads back as true.
        followed = in.readByte() != 0;
        uid = in.readString();
        friendCount = in.readInt();
        timestamp = in.readLong();
        friends = in.createTypedArrayList(AnchorFriend.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeString(uid);
        dest.writeInt(friendCount);
        dest.writeLong(timestamp);
        dest.writeTypedList(friends);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only uid is compared, so two objects with different nicknames but the same uid are equal,
     * and two null uids also compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof InsDetailsBo) {
            return TextUtils.equals(((InsDetailsBo) obj).uid, uid);
        }
        return false;
    }

    public static final Creator<InsDetailsBo> CREATOR = new Creator<InsDetailsBo>() {
        @Override
        public InsDetailsBo createFromParcel(Parcel in) {
            return new InsDetailsBo(in);
        }

        @Override
        public InsDetailsBo[] newArray(int size) {
            return new InsDetailsBo[size];
        }
    };

}
