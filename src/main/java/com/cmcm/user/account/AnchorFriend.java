package com.cmcm.user.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorFriend implements Parcelable {
    public AccountInfo accountInfo;

    /**
     * Any value the server sends other than 0 or 1 is stored as -1, and a missing "ship" key also
     * gives -1.
     */
    public int ship; // 0 or 1, -1 otherwise
    public int fansCount;
    public int followCount;
    public int levelScore;
    public long lastActiveTime;
    public int broadcastCount;//直播次数
    /**
     * A missing or non-1 is_newfans is stored as 2.
     */
    public int newFans; // 1 if is_newfans, otherwise 2
    public List<String> tags;

    public int sortOrder;
    /**
     * The group of a recommended friend: 1 registered, 2 broadcast, 3 signed in.
     */
    public int type;
    public int status;

    public static final Creator<AnchorFriend> CREATOR = new Creator() {
        public AnchorFriend createFromParcel(Parcel source) {
            return new AnchorFriend(source);
        }

        public AnchorFriend[] newArray(int size) {
            return new AnchorFriend[size];
        }
    };

    /**
     * The read order must match writeToParcel field for field; sortOrder is never written to the
     * parcel, so it is lost on the round trip.
     */
    protected AnchorFriend(Parcel in) {
        this.accountInfo = (AccountInfo) in.readParcelable(AccountInfo.class.getClassLoader());
        ship = in.readInt();
        fansCount = in.readInt();
        followCount = in.readInt();
        levelScore = in.readInt();
        lastActiveTime = in.readLong();
        broadcastCount = in.readInt();
        newFans = in.readInt();
        tags = in.createStringArrayList();
    }

    public AnchorFriend() {

    }

    public static AnchorFriend parseFromJson(JSONObject result) {
        AnchorFriend friend = new AnchorFriend();
        // Returns null when the user part can't be parsed. Fan, follow, level and tag fields are
        // left at their defaults here.
        AccountInfo info = AccountInfo.parseUser(result, -1);
        if (info == null) {
            return null;
        }
        friend.accountInfo = info;
        // This is read before ship, so a missing ship key still leaves newFans at 1 or 2.
        int newfans = result.optInt("is_newfans");
        friend.newFans = newfans == 1 ? 1 : 2;
        try {
            friend.ship = result.getInt("ship");
            if (friend.ship != 0 && friend.ship != 1) {
                friend.ship = -1;
            }
        } catch (JSONException e) {
            friend.ship = -1;
            e.printStackTrace();
        }

        return friend;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accountInfo, flags);
        dest.writeInt(ship);
        dest.writeInt(fansCount);
        dest.writeInt(followCount);
        dest.writeInt(levelScore);
        dest.writeLong(lastActiveTime);
        dest.writeInt(broadcastCount);
        dest.writeInt(newFans);
        dest.writeStringList(tags);
    }

    /**
     * Equality depends only on accountInfo, so two distinct friends with a null accountInfo are
     * never equal, though an object is always equal to itself.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof AnchorFriend)) {
            AnchorFriend f = (AnchorFriend) obj;
            if ((f.accountInfo != null) && (this.accountInfo != null)) {
                return f.accountInfo.equals(this.accountInfo);
            }
        }

        return false;
    }

    public int hashCode() {
        // Falls back to identity hashing when accountInfo is null, which matches equals returning
        // false then for any other object.
        return this.accountInfo != null ? this.accountInfo.hashCode() : super.hashCode();
    }
}
