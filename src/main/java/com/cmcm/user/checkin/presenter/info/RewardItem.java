/*
 * A single reward with image, amount, type, expiry, star and limit flags, category and
 * description. It is parcelable so CheckInResult can carry lists of it. Which fields get filled
 * depends on the parser: CheckInInfo sets description, while CheckInResult sets category, star and
 * isLimit.
 */
package com.cmcm.user.checkin.presenter.info;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardItem implements Parcelable {
    public String image;
    public int amount;
    public String type;
    public long expireTime;
    public int isLimit;
    public int star;
    public String category;
    public String description;

    /**
     * Field order here must match writeToParcel exactly, since the parcel stores values without
     * names.
     */
    protected RewardItem(Parcel in) {
        image = in.readString();
        amount = in.readInt();
        type = in.readString();
        expireTime = in.readLong();
        isLimit = in.readInt();
        star = in.readInt();
        category = in.readString();
        description = in.readString();
    }

    public RewardItem(){

    }

    public static final Creator<RewardItem> CREATOR = new Creator<RewardItem>() {
        @Override
        public RewardItem createFromParcel(Parcel in) {
            return new RewardItem(in);
        }

        @Override
        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeInt(amount);
        dest.writeString(type);
        dest.writeLong(expireTime);
        dest.writeInt(isLimit);
        dest.writeInt(star);
        dest.writeString(category);
        dest.writeString(description);
    }
}
