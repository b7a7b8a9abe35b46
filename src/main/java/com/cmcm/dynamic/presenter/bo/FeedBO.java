/*
 * Feed-item model for image, video, replay and short-video posts that can be passed between
 * Android components as a Parcelable. Identity is the feedId: equals and hashCode use only it, so
 * sets and maps treat two items with the same id as one. The Parcel constructor reads back, in the
 * same fixed order, every field that writeToParcel writes. Helper methods choose a play URL based
 * on device memory, check whether the item is hidden or owned by the signed-in user, and copy its
 * fields into a VideoDataInfo for the player.
 */
package com.cmcm.dynamic.presenter.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.TagMatcher;

import java.util.ArrayList;
import java.util.List;

public class FeedBO implements Parcelable {
    public static final Parcelable.Creator<FeedBO> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new FeedBO[size];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new FeedBO(source);
        }
    };
    public boolean isTop;
    /**
     * Private, so it is carried only through the parcel; no other code shown here reads it.
     */
    private boolean allowComment;
    public String feedId = "";
    public String userId = "";
    public String userFace = "";
    public String userName = "";
    public int commentCount;
    public String thumbnail;
    public String coverUrl = "";
    public int viewCount;
    public int shareCount;
    public long videoTime;
    public long addTime;
    public long updateTime;
    public long expireTime;
    public long sortTime;
    public boolean liked;
    public boolean followed;
    public List<LikeBO> likes;
    public List<CommentBO> comments;
    public String replayVid = "";
    public String videoUrl = "";
    public String title = "";
    public String videoSource = "";
    public String shareUrl = "";
    public long playCount;
    public long duration;
    public String hdVideoUrl = "";
    public List<String> extraList = new ArrayList<>();
    public int width;
    public int height;
    public String city = "";
    public String province = "";
    public String country = "";
    public String location = "";
    public String topic = "";
    public List<FollowNameTag> followTags;
    public List<TagMatcher.Tag> atTags;
    public List<TagMatcher.Tag> hashTags;
    public String subTitle = "";
    public int followerCount;
    public int fansCount;
    public String musicName = "";
    public String musicUrl = "";
    public int priority;
    public String permission = "";
    /**
     * isHidden treats only the exact string "1" as hidden.
     */
    public String hiddenFlag = "";
    public FeedType type;

    public String extraInfo = "";
    public int sourceType;
    public String replayUrl = "";
    public String extraC = "";
    public String extraD = "";
    public String activityId = "";
    public int feedCount;
    public String rid = "";
    public boolean commented;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written by constant name, not by label, so renaming a FeedType constant breaks
        // reading parcels written under the old name; a null type cannot be written.
        dest.writeString(type.name());
        dest.writeString(feedId);
        dest.writeString(userId);
        dest.writeString(userFace);
        dest.writeString(userName);
        dest.writeInt(commentCount);
        dest.writeString(thumbnail);
        dest.writeString(coverUrl);
        dest.writeInt(viewCount);
        dest.writeInt(shareCount);
        dest.writeLong(videoTime);
        dest.writeLong(addTime);
        dest.writeLong(updateTime);
        dest.writeLong(expireTime);
        dest.writeLong(sortTime);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        // Typed lists are written with their own element writers and rebuilt with the matching
        // CREATOR in the Parcel constructor; a null list comes back null, not empty.
        dest.writeTypedList(likes);
        dest.writeTypedList(comments);
        dest.writeString(replayVid);
        dest.writeString(videoUrl);
        dest.writeString(title);
        dest.writeString(videoSource);
        dest.writeString(shareUrl);
        // allowComment sits here, between shareUrl and playCount, and the Parcel constructor reads
        // it at the same point.
        dest.writeByte((byte) (allowComment ? 1 : 0));
        dest.writeLong(playCount);
        dest.writeLong(duration);
        dest.writeString(hdVideoUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(location);
        dest.writeString(topic);
        dest.writeString(subTitle);
        dest.writeInt(followerCount);
        dest.writeInt(fansCount);
        dest.writeString(musicName);
        dest.writeString(musicUrl);
        dest.writeInt(priority);
        dest.writeString(permission);
        dest.writeString(hiddenFlag);
        dest.writeTypedList(followTags);
        dest.writeTypedList(atTags);
        dest.writeTypedList(hashTags);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeInt(sourceType);
        dest.writeString(replayUrl);
        dest.writeString(extraC);
        dest.writeString(extraD);
    }

    public FeedBO() {
    }

    protected FeedBO(Parcel in) {
        // valueOf throws IllegalArgumentException if the string does not name a FeedType constant.
        type = FeedType.valueOf(in.readString());
        feedId = in.readString();
        userId = in.readString();
        userFace = in.readString();
        userName = in.readString();
        commentCount = in.readInt();
        thumbnail = in.readString();
        coverUrl = in.readString();
        viewCount = in.readInt();
        shareCount = in.readInt();
        videoTime = in.readLong();
        addTime = in.readLong();
        updateTime = in.readLong();
        expireTime = in.readLong();
        sortTime = in.readLong();
        liked = in.readByte() != 0;
        followed = in.readByte() != 0;
        likes = in.createTypedArrayList(LikeBO.CREATOR);
        comments = in.createTypedArrayList(CommentBO.CREATOR);
        replayVid = in.readString();
        videoUrl = in.readString();
        title = in.readString();
        videoSource = in.readString();
        shareUrl = in.readString();
        allowComment = in.readByte() != 0;
        playCount = in.readLong();
        duration = in.readLong();
        hdVideoUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        location = in.readString();
        topic = in.readString();
        subTitle = in.readString();
        followerCount = in.readInt();
        fansCount = in.readInt();
        musicName = in.readString();
        musicUrl = in.readString();
        priority = in.readInt();
        permission = in.readString();
        hiddenFlag = in.readString();
        // followTags, atTags and hashTags are read back in the order they were written, each
        // through its own CREATOR.
        followTags = in.createTypedArrayList(FollowNameTag.CREATOR);
        atTags = in.createTypedArrayList(TagMatcher.Tag.CREATOR);
        hashTags = in.createTypedArrayList(TagMatcher.Tag.CREATOR);
        isTop = in.readByte() != 0;
        extraInfo = in.readString();
        sourceType = in.readInt();
        replayUrl = in.readString();
        extraC = in.readString();
        extraD = in.readString();
    }

    /**
     * With more than 300 MB of memory it tries hdVideoUrl first, then videoUrl; otherwise it uses
     * only videoUrl. The chosen value is replaced by userFace when it is empty or ends in ".mp4".
     * Example: hdVideoUrl "" and videoUrl "a.m3u8" return "a.m3u8", while videoUrl "a.mp4" returns
     * userFace.
     */
    public final String getPlayUrl() {
        String playUrl;
        if (CommonsSDK.isMemoryAbove300M()) {
            playUrl = hdVideoUrl;
            if (TextUtils.isEmpty(playUrl)) {
                playUrl = videoUrl;
            }
            if (TextUtils.isEmpty(playUrl)) {
                playUrl = userFace;
            } else if (playUrl.endsWith(".mp4")) {
                playUrl = userFace;
            }
        } else {
            playUrl = videoUrl;
            if (TextUtils.isEmpty(playUrl)) {
                playUrl = userFace;
            } else if (playUrl.endsWith(".mp4")) {
                playUrl = userFace;
            }
        }
        return playUrl;
    }

    public final boolean isHidden() {
        // TextUtils.equals accepts null, so a null hiddenFlag counts as not hidden.
        return TextUtils.equals("1", this.hiddenFlag);
    }

    public static class FollowNameTag implements Parcelable {
        /**
         * Reads name before uid to match writeToParcel, even though the public two-argument
         * constructor takes uid first.
         */
        protected FollowNameTag(Parcel in) {
            this.name = in.readString();
            this.uid = in.readString();
        }


        public static final Creator<FollowNameTag> CREATOR = new Creator() {
            @Override
            public final Object[] newArray(int size) {
                return new FollowNameTag[size];
            }

            @Override
            public final Object createFromParcel(Parcel source) {
                return new FollowNameTag(source);
            }
        };

        public FollowNameTag(String uid, String name) {
            this.name = name;
            this.uid = uid;
        }

        public FollowNameTag() {
        }

        public String name;
        public String uid;

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }

            if (!(o instanceof FollowNameTag)) {
                return false;
            }

            FollowNameTag bo = (FollowNameTag) o;
            // Null-safe field comparison: two null names match, and a null name never matches a
            // non-null one; uid is then compared the same way.
            if (this.name != null ? !this.name.equals(bo.name) : bo.name != null) {
                return false;
            }
            return this.uid != null ? this.uid.equals(bo.uid) : bo.uid == null;

        }

        @Override
        public int hashCode() {
            int hash = 0;
            // Combines both fields as 31 * hash(name) + hash(uid), with null counting as 0.
            // Example: name "a" (hash 97) and a null uid give 97 * 31 + 0 = 3007.
            hash = (this.name != null ? this.name.hashCode() : 0);
            hash = (hash * 31 + (this.uid != null ? this.uid.hashCode() : 0));
            return hash;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.uid);
        }
    }

    /**
     * label is a separate string from the constant name; INS_IMAGE and INS_VIDEO use labels that
     * differ from their names.
     */
    public enum FeedType {
        INS_IMAGE("IMG"),
        INS_VIDEO("VIDEO"),
        REPLAY("REPLAY"),
        SHORT_VIDEO("SHORT_VIDEO"),
        COMMENT("COMMENT");

        public String label;

        FeedType(String label) {
            this.label = label;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final boolean isOwner() {
        // Compares against the signed-in user's id; when both are null, the item counts as owned.
        return TextUtils.equals(this.userId, AccountManager.getInstance().getUserId());
    }

    @Override
    public int hashCode() {
        // An empty or null feedId hashes to 0, which matches equals, since null ids are equal to
        // each other and so are empty ids.
        if (TextUtils.isEmpty(feedId)) {
            return 0;
        }
        return feedId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof FeedBO)) {
            return false;
        }
        // Only feedId is compared, so two items with the same id are equal even when all their
        // other fields differ.
        return TextUtils.equals(this.feedId, ((FeedBO) o).feedId);
    }

    public static VideoDataInfo fillVideoInfo(VideoDataInfo info, FeedBO feed) {
        // A null info is replaced with a new VideoDataInfo built from an empty string, so a
        // VideoDataInfo is always returned.
        if (info == null) {
            info = new VideoDataInfo("");
        }
        // Replays are identified by replayVid; every other type uses feedId as the video id.
        if (feed.type == FeedType.REPLAY) {
            info.infoProxy.access_vid(feed.replayVid, 2);
        } else {
            info.infoProxy.access_vid(feed.feedId, 2);
        }
        info.infoProxy.access_videocapture(feed.videoUrl, 2);
        info.infoProxy.access_videosource(feed.videoSource, 2);

        info.infoProxy.access_userid(feed.userId, 2);
        info.infoProxy.access_uface(feed.userFace, 2);
        info.infoProxy.access_uname(feed.userName, 2);
        info.infoProxy.access_title(feed.title, 2);
        info.infoProxy.access_shareurl(feed.shareUrl, 2);
        info.infoProxy.access_vtime(feed.videoTime, 2);
        info.infoProxy.access_c(feed.extraC, 2);
        info.infoProxy.access_d(feed.extraD, 2);
        // Values are first staged on infoProxy and then applied with refreshFromProxy; feedId and
        // isShortVideo are set afterwards, directly on the info.
        info.refreshFromProxy();
        info.feedId = feed.feedId;
        info.isShortVideo = feed.type == FeedType.SHORT_VIDEO;
        return info;
    }
}
