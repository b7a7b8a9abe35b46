/*
 * Describes the target of a gift send (the receiver, room and host ids, gift kind and send timing)
 * and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, since a Parcel holds values by
 * position. copy and clone make shallow field-by-field duplicates, and CREATOR is how the platform
 * rebuilds instances.
 */
package com.torrovex.cmvideo.chat.gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.cm.common.util.StringUtil;
import com.cmcm.live.utils.CommonsSDK;

public class SendGiftTargetInfo implements Parcelable {
    public String uid;
    public String vid;
    public String headUrl;
    public String name;
    public String extra;
    public String hostId;
    /**
     * Defaults to COMMON; a parcel round trip keeps only PKGAME and VCALL, and any other kind
     * comes back as COMMON.
     */
    public CommonsSDK.GiftType giftType = CommonsSDK.GiftType.COMMON;

    public long sendTime;
    public int count;
    public long expireTime;
    public String extraInfo;
    public String label;
    public int flags;
    // the receiving PK host's anchor level, diamonds and user level
    public int anchorLevel;
    public int diamonds;
    public int level;
    // the room's title and country code, and 1 while the viewer is in a call with the host
    public String title;
    public String countryCode;
    public int isVcall;

    @Override
    public Object clone() throws CloneNotSupportedException {
        SendGiftTargetInfo ob = this.copy();
        return ob;
    }

    public SendGiftTargetInfo() {
    }

    public SendGiftTargetInfo(String uid, String vid, String headUrl, String name, String extra, String hostId, CommonsSDK.GiftType giftType) {
        this.uid = uid;
        this.vid = vid;
        this.headUrl = headUrl;
        this.name = name;
        this.extra = extra;
        this.hostId = hostId;
        this.giftType = giftType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field to one side
     * without the other shifts every later read.
     */
    protected SendGiftTargetInfo(Parcel in) {
        uid = in.readString();
        vid = in.readString();
        headUrl = in.readString();
        name = in.readString();
        extra = in.readString();
        hostId = in.readString();
        String type = in.readString();
        // Matches the written payload case-insensitively: a PKGAME payload restores PKGAME, a
        // VCALL payload restores VCALL, and null, empty or any other text falls back to COMMON.
        if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase(CommonsSDK.GiftType.PKGAME.payload)) {
            giftType = CommonsSDK.GiftType.PKGAME;
        } else if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase(CommonsSDK.GiftType.VCALL.payload)) {
            giftType = CommonsSDK.GiftType.VCALL;
        } else {
            giftType = CommonsSDK.GiftType.COMMON;
        }

        sendTime = in.readLong();
        count = in.readInt();
        expireTime = in.readLong();
        extraInfo = in.readString();
        label = in.readString();
        flags = in.readInt();
        anchorLevel = in.readInt();
        diamonds = in.readInt();
        level = in.readInt();
        title = in.readString();
        countryCode = in.readString();
        isVcall = in.readInt();
    }

    /**
     * Copies all nineteen fields into a new instance; String and enum references are shared rather
     * than duplicated.
     */
    public final SendGiftTargetInfo copy() {
        SendGiftTargetInfo o = new SendGiftTargetInfo();
        o.uid = this.uid;
        o.vid = this.vid;
        o.headUrl = this.headUrl;
        o.name = this.name;
        o.extra = this.extra;
        o.hostId = this.hostId;
        o.giftType = this.giftType;

        o.sendTime = this.sendTime;
        o.count = this.count;
        o.expireTime = this.expireTime;
        o.extraInfo = this.extraInfo;
        o.label = this.label;
        o.flags = this.flags;
        o.anchorLevel = this.anchorLevel;
        o.diamonds = this.diamonds;
        o.level = this.level;
        o.title = this.title;
        o.countryCode = this.countryCode;
        o.isVcall = this.isVcall;

        return o;
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the protected constructor and
     * allocate arrays of the requested size.
     */
    public static final Creator<SendGiftTargetInfo> CREATOR = new Creator<SendGiftTargetInfo>() {
        @Override
        public SendGiftTargetInfo createFromParcel(Parcel in) {
            return new SendGiftTargetInfo(in);
        }

        @Override
        public SendGiftTargetInfo[] newArray(int size) {
            return new SendGiftTargetInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SendGiftTargetInfo{" +
                "uid='" + uid + '\'' +
                ", vid='" + vid + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", name='" + name + '\'' +
                ", extra='" + extra + '\'' +
                ", hostId='" + hostId + '\'' +
                ", giftType=" + giftType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(vid);
        dest.writeString(headUrl);
        dest.writeString(name);
        dest.writeString(extra);
        dest.writeString(hostId);
        dest.writeString(giftType.payload);
        dest.writeLong(sendTime);
        dest.writeInt(count);
        dest.writeLong(expireTime);
        dest.writeString(extraInfo);
        dest.writeString(label);
        dest.writeInt(this.flags);
        dest.writeInt(anchorLevel);
        dest.writeInt(diamonds);
        dest.writeInt(level);
        dest.writeString(title);
        dest.writeString(countryCode);
        dest.writeInt(isVcall);
    }
}
