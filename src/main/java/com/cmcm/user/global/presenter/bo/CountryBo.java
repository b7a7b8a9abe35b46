package com.cmcm.user.global.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One country of the global page: its name and code, the number of its lives, its flag and where
 * it stands on the map. It travels to the country's video list in an intent.
 */
public class CountryBo implements Parcelable {
    public String name;
    public String code;
    public int num;
    public String flagUrl;
    public double lat;
    public double lng;

    public CountryBo() {
    }

    protected CountryBo(Parcel in) {
        name = in.readString();
        code = in.readString();
        num = in.readInt();
        flagUrl = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(num);
        dest.writeString(flagUrl);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static final Creator<CountryBo> CREATOR = new Creator<CountryBo>() {
        @Override
        public CountryBo createFromParcel(Parcel in) {
            return new CountryBo(in);
        }

        @Override
        public CountryBo[] newArray(int size) {
            return new CountryBo[size];
        }
    };
}
