/*
 * Holds three string and two int gift fields and copies them to and from an Android Parcel through
 * ParcelUtils.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class PKPunishGift implements Parcelable{
    public String giftId;
    public String giftName;
    public String giftUrl;
    public int giftNum;
    public int giftValue;

    public PKPunishGift(){}
    /**
     * Writes three strings, then two ints; the Parcel constructor must read them in this same
     * order or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest,giftId);
        ParcelUtils.writeToParcel(dest,giftName);
        ParcelUtils.writeToParcel(dest,giftUrl);
        ParcelUtils.writeToParcel(dest,giftNum);
        ParcelUtils.writeToParcel(dest,giftValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances and arrays; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<PKPunishGift> CREATOR = new Creator<PKPunishGift>() {
        @Override
        public PKPunishGift[] newArray(int size) {
            return new PKPunishGift[size];
        }

        @Override
        public PKPunishGift createFromParcel(Parcel in) {
            return new PKPunishGift(in);
        }
    };

    protected PKPunishGift(Parcel in) {
        giftId = ParcelUtils.readFromParcel(in);
        giftName = ParcelUtils.readFromParcel(in);
        giftUrl = ParcelUtils.readFromParcel(in);
        giftNum = ParcelUtils.readIntFromParcel(in);
        giftValue = ParcelUtils.readIntFromParcel(in);
    }
}
