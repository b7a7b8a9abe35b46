// Stand-in for the RongCloud IM SDK (io.rong.imlib.model): who a group message mentions (all, or some user ids).
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import io.rong.common.ParcelUtils;

public class MentionedInfo implements Parcelable {

    public enum MentionedType {
        NONE(0),
        ALL(1),
        PART(2);

        private final int value;

        MentionedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MentionedType valueOf(int value) {
            for (MentionedType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    private MentionedType type;
    private List<String> userIdList;
    private String mentionedContent;

    public MentionedInfo() {
        this(MentionedType.NONE, null, null);
    }

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedInfo(Parcel in) {
        Integer value = ParcelUtils.readIntFromParcel(in);
        type = MentionedType.valueOf(value == null ? 0 : value);
        userIdList = ParcelUtils.readListFromParcel(in, String.class);
        mentionedContent = ParcelUtils.readFromParcel(in);
    }

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public void setMentionedUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    public void setMentionedContent(String mentionedContent) {
        this.mentionedContent = mentionedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type == null ? 0 : type.getValue());
        ParcelUtils.writeListToParcel(dest, userIdList == null ? null : new ArrayList<>(userIdList));
        ParcelUtils.writeToParcel(dest, mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel source) {
            return new MentionedInfo(source);
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
