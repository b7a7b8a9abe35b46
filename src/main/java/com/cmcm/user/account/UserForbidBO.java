/*
 * Carries one user's ban record, including reason, type, duration, tags and appeal text, between
 * Android components as a Parcelable. The read order in CREATOR matches the write order in
 * writeToParcel field for field, so a field added to one must be added at the same position in the
 * other.
 */
package com.cmcm.user.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserForbidBO implements Parcelable {
    public static final Creator<UserForbidBO> CREATOR = new Creator<UserForbidBO>() {
        @Override
        public final UserForbidBO[] newArray(int i) {
            return new UserForbidBO[i];
        }

        @Override
        public final UserForbidBO createFromParcel(Parcel parcel) {
            UserForbidBO userForbidBO = new UserForbidBO();
            userForbidBO.userId = parcel.readString();
            userForbidBO.accountName = parcel.readString();
            userForbidBO.timestamp = parcel.readLong();
            userForbidBO.status = parcel.readInt();
            userForbidBO.forbidType = parcel.readInt();
            userForbidBO.reason = parcel.readString();
            userForbidBO.forbidDesc = parcel.readString();
            userForbidBO.duration = parcel.readInt();
            userForbidBO.extra = parcel.readString();
            userForbidBO.tags = parcel.createStringArrayList();
            userForbidBO.appeal = parcel.readString();
            return userForbidBO;
        }
    };
    public String accountName = "";
    public String appeal;
    public int duration;
    public String extra;
    public String forbidDesc;
    public int forbidType;
    public String reason;
    public int status = 0;
    public List<String> tags = new ArrayList();
    public long timestamp;
    public String userId = "";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Falls back to the current account's user id when userId is empty, so a parceled record
     * always carries some id.
     */
    public final String getUserId() {
        return TextUtils.isEmpty(this.userId) ? AccountManager.getInstance().getUserId() : this.userId;
    }

    /**
     * Replaces a null list with an empty one, so writeToParcel never writes a null list and
     * readers always get a list back.
     */
    public final List<String> getTags() {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        return this.tags;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getUserId());
        parcel.writeString(this.accountName);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.status);
        parcel.writeInt(this.forbidType);
        parcel.writeString(this.reason);
        parcel.writeString(this.forbidDesc);
        parcel.writeInt(this.duration);
        parcel.writeString(this.extra);
        parcel.writeStringList(getTags());
        parcel.writeString(this.appeal);
    }
}
