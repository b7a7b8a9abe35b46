/*
 * Group tag bean that can be read from JSON or passed through a Parcel. The parcel format is
 * tagId, tagName, avatar, then enabled as one byte, and the Parcel constructor reads in that same
 * order.
 */
package com.cmcm.letter.view.BO;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GroupTagInfo implements Parcelable {
    public int tagId;
    public String tagName;
    public String avatar;
    public boolean enabled;

    public GroupTagInfo() {

    }

    protected GroupTagInfo(Parcel in) {
        tagId = in.readInt();
        tagName = in.readString();
        avatar = in.readString();
        enabled = in.readByte() != 0;
    }

    public static final Creator<GroupTagInfo> CREATOR = new Creator<GroupTagInfo>() {
        @Override
        public GroupTagInfo createFromParcel(Parcel in) {
            return new GroupTagInfo(in);
        }

        @Override
        public GroupTagInfo[] newArray(int size) {
            return new GroupTagInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tagId);
        dest.writeString(tagName);
        dest.writeString(avatar);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Returns null for a null object. Only "tagid" and "tagname" are read, with the defaults -1
     * and "", so avatar stays null and enabled stays false. GroupDetailBo.fromJson, by contrast,
     * fills avatar for each tag it reads.
     */
    public static GroupTagInfo fromJson(JSONObject jsonObject) {
        GroupTagInfo groupTagInfo = null;
        if (jsonObject != null) {
            groupTagInfo = new GroupTagInfo();
            groupTagInfo.tagId = jsonObject.optInt("tagid", -1);
            groupTagInfo.tagName = jsonObject.optString("tagname", "");
        }
        return groupTagInfo;
    }
}
