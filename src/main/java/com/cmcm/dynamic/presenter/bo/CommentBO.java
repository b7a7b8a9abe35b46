/*
 * Comment model that can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor read and write the same fields in one fixed order, and the two must
 * change together.
 */
package com.cmcm.dynamic.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBO implements Parcelable {
    public String userId;
    public long createTime;
    public long updateTime;
    public String authorName = "";
    public String content = "";
    public String authorFace = "";

    public int likeCount;
    public int replyCount;
    public String replyToUid = "";
    public String replyToName = "";

    public int status;

    public String atUserName = "";
    public String atUserUid = "";

    public boolean visible = true;
    public boolean liked;
    public boolean deleted;
    public boolean reported;
    /**
     * Not written to the parcel, so a copy made from a parcel always starts with this false.
     */
    public boolean sending;     // a resend of this comment is in flight
    /**
     * Private flags are carried only through the parcel; no code shown here reads or sets them.
     */
    private boolean pinned;
    private boolean blocked;
    public boolean selected;
    private boolean expanded;

    /**
     * Private key that is kept only by parcelling; nothing shown here sets it.
     */
    private String commentKey;
    public CommentType type;
    public long score;

    public static final Creator<CommentBO> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new CommentBO[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new CommentBO(source);
        }
    };

    public CommentBO() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes first as its ordinal, so type must be set before writing, and inserting or
        // reordering CommentType constants changes how existing ordinals map back.
        dest.writeInt(type.ordinal());
        dest.writeString(commentKey);
        dest.writeString(userId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(authorName);
        dest.writeString(content);
        dest.writeString(authorFace);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        dest.writeString(replyToUid);
        dest.writeString(replyToName);
        dest.writeInt(status);
        dest.writeString(atUserName);
        dest.writeString(atUserUid);
        // Booleans are written as one byte each, 1 for true and 0 for false, and are read back as
        // any value other than zero being true.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (reported ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeLong(score);
    }

    protected CommentBO(Parcel in) {
        // Must read each value in exactly the order writeToParcel wrote it; one field out of place
        // shifts every value after it.
        type = CommentType.values()[in.readInt()];
        commentKey = in.readString();
        userId = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        authorName = in.readString();
        content = in.readString();
        authorFace = in.readString();
        likeCount = in.readInt();
        replyCount = in.readInt();
        replyToUid = in.readString();
        replyToName = in.readString();
        status = in.readInt();
        atUserName = in.readString();
        atUserUid = in.readString();
        visible = in.readByte() != 0;
        liked = in.readByte() != 0;
        deleted = in.readByte() != 0;
        reported = in.readByte() != 0;
        pinned = in.readByte() != 0;
        blocked = in.readByte() != 0;
        selected = in.readByte() != 0;
        expanded = in.readByte() != 0;
        score = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum CommentType {
        ERROR,
        AT_SOMEONE,
        AT_CONTENT;
    }

}
