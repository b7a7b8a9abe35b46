/*
 * Describes one recommended friend: name, alias, avatar, reason, region, follow status, extra data
 * and a selection flag. It implements Parcelable so it can be passed between Android components.
 */
package com.cmcm.user.recommend.presenter.BO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该对象用于业务层传递
 * 手机通讯录信息等相关信息的获取
 */

public class RecFriendBO implements Parcelable{

    //名称
    public String name;
    //昵称
    public String alias;
    //头像
    public String avatar;
    //推荐原因
    public String reason;
    //地区
    public String region;
    //加关注按钮状态，0未关注，1已关注
    public int status;
    //选中状态
    public boolean selected = false;
    //附加信息
    public String extra = "";

    /**
     * Sets each String field to empty so a new object holds no null text; extra is already empty
     * from its initializer, and selected defaults to false.
     */
    public RecFriendBO() {
        this.name = "";
        this.alias = "";
        this.avatar = "";
        this.reason = "";
        this.region = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings, then status, then extra, and createFromParcel reads in the same
        // order. selected is not written.
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.avatar);
        dest.writeString(this.reason);
        dest.writeString(this.region);
        dest.writeInt(this.status);
        dest.writeString(this.extra);
    }

    public static final Creator<RecFriendBO> CREATOR = new Creator<RecFriendBO>() {
        @Override
        public RecFriendBO createFromParcel(Parcel in) {
            // Values read from the parcel overwrite the constructor's defaults, so strings written
            // as null come back as null.
            RecFriendBO recFriendBO = new RecFriendBO();
            recFriendBO.name = in.readString();
            recFriendBO.alias = in.readString();
            recFriendBO.avatar = in.readString();
            recFriendBO.reason = in.readString();
            recFriendBO.region = in.readString();
            recFriendBO.status = in.readInt();
            recFriendBO.extra = in.readString();
            return recFriendBO;
        }

        @Override
        public RecFriendBO[] newArray(int size) {
            return new RecFriendBO[size];
        }
    };
}
