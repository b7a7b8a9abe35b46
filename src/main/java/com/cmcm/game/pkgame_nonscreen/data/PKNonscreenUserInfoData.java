package com.cmcm.game.pkgame_nonscreen.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player of a finished non-screen round: uid, nickname and face, parcelled in that order.
 */
public class PKNonscreenUserInfoData implements Parcelable {
    private String uid;
    private String nickname;
    private String face;

    public PKNonscreenUserInfoData() {
    }

    protected PKNonscreenUserInfoData(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        face = in.readString();
    }

    public static final Creator<PKNonscreenUserInfoData> CREATOR = new Creator<PKNonscreenUserInfoData>() {
        @Override
        public PKNonscreenUserInfoData createFromParcel(Parcel in) {
            return new PKNonscreenUserInfoData(in);
        }

        @Override
        public PKNonscreenUserInfoData[] newArray(int size) {
            return new PKNonscreenUserInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(face);
    }
}
