/*
 * Describes one recommended Facebook friend: name, alias, avatar, Facebook ID, reason, a follow
 * status and a selection flag. It implements Parcelable so it can be passed between Android
 * components.
 */
package com.cmcm.user.recommend.presenter.BO;

import android.os.Parcel;
import android.os.Parcelable;

public class RecFbFriendBO implements Parcelable{
    //名称
    public String name = "";
    //昵称
    public String alias = "";
    //头像
    public String avatar = "";
    //FB的ID
    public String fbId = "";
    //推荐原因
    public String reason = "";
    //  用来记录在列表中的状态     0未关注            非0已关注
    public int status;
    //选中状态
    public boolean selected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, alias, avatar, fbId, reason, then status, and CREATOR reads in the
        // same order. selected is skipped, so it is false after unparceling.
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.avatar);
        dest.writeString(this.fbId);
        dest.writeString(this.reason);
        dest.writeInt(this.status);
    }

    public static final Creator<RecFbFriendBO> CREATOR = new Creator<RecFbFriendBO>() {
        @Override
        public RecFbFriendBO createFromParcel(Parcel source) {
            // Values read from the parcel, including nulls, overwrite the empty defaults.
            RecFbFriendBO fbBO = new RecFbFriendBO();
            fbBO.name = source.readString();
            fbBO.alias = source.readString();
            fbBO.avatar = source.readString();
            fbBO.fbId = source.readString();
            fbBO.reason = source.readString();
            fbBO.status = source.readInt();
            return fbBO;
        }

        @Override
        public RecFbFriendBO[] newArray(int size) {
            return new RecFbFriendBO[size];
        }
    };
}
