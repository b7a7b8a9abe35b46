package com.torrovex.cmvideo.chat.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contributor on a live room's contribution board; toString gives the JSON that the board's
 * parsers read back.
 */
public class ContributionUserInfo implements Parcelable {

    public int rank;
    public String uid;
    public String nickname;
    public String face;
    public int level;
    public int anchorLevel;
    public int diamondNum;

    public ContributionUserInfo() {
    }

    protected ContributionUserInfo(Parcel in) {
        this.rank = in.readInt();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.face = in.readString();
        this.level = in.readInt();
        this.anchorLevel = in.readInt();
        this.diamondNum = in.readInt();
    }

    public static final Creator<ContributionUserInfo> CREATOR = new Creator<ContributionUserInfo>() {
        @Override
        public ContributionUserInfo createFromParcel(Parcel in) {
            return new ContributionUserInfo(in);
        }

        @Override
        public ContributionUserInfo[] newArray(int size) {
            return new ContributionUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rank);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.face);
        dest.writeInt(this.level);
        dest.writeInt(this.anchorLevel);
        dest.writeInt(this.diamondNum);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("rank", this.rank);
            object.put("uid", this.uid);
            object.put("nickname", this.nickname);
            object.put("face", this.face);
            object.put("level", this.level);
            object.put("anchor_level", this.anchorLevel);
            object.put("diamond_num", this.diamondNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
