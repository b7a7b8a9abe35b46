/*
 * Describes one recommended contact for display: identity strings, a reason, a source, sex, follow
 * status and a selection flag. It implements Parcelable, and every String field starts as an empty
 * string rather than null.
 */
package com.cmcm.user.recommend.presenter.BO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该对象用于业务层传递
 * 手机通讯录信息等相关信息的获取
 */

public class RecContactBO  implements Parcelable {

    //通讯录名称
    public String name = "";
    //通讯录昵称
    public String alias = "";
    //通讯录邮箱
    public String email = "";
    //头像
    public String avatar = "";
    //国家
    public String region = "";
    // 昵称
    public String nickname = "";
    //推荐原因
    public String reason = "";
    //来源
    public String source = "";
    //性别
    public int sex;
    //关注状态，取值范围 0 和 1：1 为已关注，0 则可加关注
    public int status;
    //附加信息
    public String extra = "";
    //选中状态
    public boolean selected;

    public RecContactBO() {
    }

    /**
     * Writes eight strings, then sex and status as ints, then extra, and createFromParcel must
     * read in exactly this order. selected is not written, so a rebuilt copy always has selected
     * false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(region);
        dest.writeString(nickname);
        dest.writeString(reason);
        dest.writeString(source);
        dest.writeInt(sex);
        dest.writeInt(status);
        dest.writeString(extra);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<RecContactBO> CREATOR = new Creator<RecContactBO>() {
        @Override
        public RecContactBO createFromParcel(Parcel in) {
            // The empty-string defaults from construction are replaced by whatever was read, so a
            // field written as null comes back null, not empty.
            RecContactBO recContactBO = new RecContactBO();
            recContactBO.name = in.readString();
            recContactBO.alias = in.readString();
            recContactBO.email = in.readString();
            recContactBO.avatar = in.readString();
            recContactBO.region = in.readString();
            recContactBO.nickname = in.readString();
            recContactBO.reason = in.readString();
            recContactBO.source = in.readString();
            recContactBO.sex = in.readInt();
            recContactBO.status = in.readInt();
            recContactBO.extra = in.readString();
            return recContactBO;
        }

        @Override
        public RecContactBO[] newArray(int size) {
            return new RecContactBO[size];
        }
    };
}
