package com.cmcm.user.account.social.view.BO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bound social account as the views and requests see it. The first eight fields match the
 * columns of DBSnsAcPo; isShow and isRealMobile come only from the server reply.
 */
public class SnsAccountBO implements Parcelable {
    public String snsName = "";
    public String uid = "";
    public String snsUid = "";
    public String userName = "";
    public String snsLink = "";
    public String snsAccessToken = "";
    public String bindStatus = "";
    public String isPublic = "";
    public String isShow = "";
    public int isRealMobile;
    public String work = "";
    public String school = "";
    public String interest = "";
    public String avatar = "";

    public SnsAccountBO() {
    }

    public SnsAccountBO(String snsName, String uid, String snsUid, String userName, String snsLink,
                        String snsAccessToken, String bindStatus, String isPublic, String isShow) {
        this.snsName = snsName;
        this.uid = uid;
        this.snsUid = snsUid;
        this.userName = userName;
        this.snsLink = snsLink;
        this.snsAccessToken = snsAccessToken;
        this.bindStatus = bindStatus;
        this.isPublic = isPublic;
        this.isShow = isShow;
    }

    // An account is handed to the unbind screen in an intent and kept across recreation.
    protected SnsAccountBO(Parcel in) {
        snsName = in.readString();
        uid = in.readString();
        snsUid = in.readString();
        userName = in.readString();
        snsLink = in.readString();
        snsAccessToken = in.readString();
        bindStatus = in.readString();
        isPublic = in.readString();
        isShow = in.readString();
        isRealMobile = in.readInt();
        work = in.readString();
        school = in.readString();
        interest = in.readString();
        avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snsName);
        dest.writeString(uid);
        dest.writeString(snsUid);
        dest.writeString(userName);
        dest.writeString(snsLink);
        dest.writeString(snsAccessToken);
        dest.writeString(bindStatus);
        dest.writeString(isPublic);
        dest.writeString(isShow);
        dest.writeInt(isRealMobile);
        dest.writeString(work);
        dest.writeString(school);
        dest.writeString(interest);
        dest.writeString(avatar);
    }

    public static final Creator<SnsAccountBO> CREATOR = new Creator<SnsAccountBO>() {
        @Override
        public SnsAccountBO createFromParcel(Parcel in) {
            return new SnsAccountBO(in);
        }

        @Override
        public SnsAccountBO[] newArray(int size) {
            return new SnsAccountBO[size];
        }
    };
}
