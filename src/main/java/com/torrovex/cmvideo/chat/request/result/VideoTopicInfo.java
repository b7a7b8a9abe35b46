/*
 * Describes a video topic that can be passed through an Android Parcel. It writes and reads its
 * id, name, description, icon and background colour in one fixed order. Equality and hashing use
 * only topicId, so two topics with the same id but different text count as equal in sets and maps.
 */
package com.torrovex.cmvideo.chat.request.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoTopicInfo implements Parcelable {

    public int topicId;  //话题ID
    public String topicName;
    public String topicDesc;
    public String topicIcon;
    public String bgColor;
    /**
     * Starts as an empty list, so it is never null on an object made with the no-argument
     * constructor.
     */
    public List<String> topicTags = new ArrayList<>();


    public VideoTopicInfo() {
    }
    /**
     * The read order must match writeToParcel exactly: an int followed by four strings.
     */
    protected VideoTopicInfo(Parcel in) {
        topicId = in.readInt();
        topicName = in.readString();
        topicDesc = in.readString();
        topicIcon = in.readString();
        bgColor = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicId);
        dest.writeString(topicName);
        dest.writeString(topicDesc);
        dest.writeString(topicIcon);
        dest.writeString(bgColor);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<VideoTopicInfo> CREATOR = new Creator<VideoTopicInfo>() {
        @Override
        public VideoTopicInfo createFromParcel(Parcel in) {
            return new VideoTopicInfo(in);
        }

        @Override
        public VideoTopicInfo[] newArray(int size) {
            return new VideoTopicInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals because both use topicId only.
        return topicId;
    }

    @Override
    public boolean equals(Object o) {

        // Rejects null and other types before the cast, since instanceof is false for null.
        if (o instanceof VideoTopicInfo == false) {
            return false;
        }

        VideoTopicInfo e = (VideoTopicInfo) o;
        return topicId ==  e.topicId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
