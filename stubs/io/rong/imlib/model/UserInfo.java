// Stand-in for the RongCloud IM SDK (io.rong.imlib.model): the sender's user info carried in a message.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class UserInfo implements Parcelable {

    private String userId;
    private String name;
    private Uri portraitUri;
    private String extra;

    public UserInfo() {
    }

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public UserInfo(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        String uri = ParcelUtils.readFromParcel(in);
        portraitUri = uri == null ? null : Uri.parse(uri);
        extra = ParcelUtils.readFromParcel(in);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, portraitUri == null ? null : portraitUri.toString());
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
