/*
 * Holds a user's basic profile fields, with "" or 0 defaults, and carries them between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR builds instances through that constructor. computeCrc32
 * is a standalone helper that checksums a string.
 */
package com.cmcm.user.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.zip.CRC32;

public class BasicUserInfo implements Parcelable{
    public String userId = "";
    public String nickname = "";
    public String countryCode = "";
    public String language = "";
    public String face = "";
    public long createTime = 0;
    public long updateTime;

    public BasicUserInfo() {
    }

    /**
     * Reads must match writeToParcel field for field, in order and type. A new field has to go at
     * the same position in both methods.
     */
    public BasicUserInfo(Parcel parcel) {
        this.userId = parcel.readString();
        this.nickname = parcel.readString();
        this.countryCode = parcel.readString();
        this.language = parcel.readString();
        this.face = parcel.readString();
        this.createTime = parcel.readLong();
        this.updateTime = parcel.readLong();
    }

    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.countryCode);
        dest.writeString(this.language);
        dest.writeString(this.face);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>() {

        @Override
        public BasicUserInfo createFromParcel(Parcel parcel) {
            return new BasicUserInfo(parcel);
        }

        @Override
        public BasicUserInfo[] newArray(int size) {
            return new BasicUserInfo[size];
        }
    };

    /**
     * Returns 0 for null, and also for "", because the CRC-32 of no bytes is 0. Otherwise it
     * returns a value from 0 to 2^32-1, computed over the default-charset bytes, so non-ASCII text
     * can hash differently under different charsets.
     */
    public static long computeCrc32(String text) {
        if (text == null) {
            return 0;
        }

        CRC32 crc32 = new CRC32();
        crc32.update(text.getBytes());
        return crc32.getValue();
    }

}
