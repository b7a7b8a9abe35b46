package com.cmcm.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.dynamic.presenter.bo.FeedBO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the "#topic" tags and the "@name" mentions of followed users in a text, with
 * their positions.
 */
public class TagMatcher {
    private static final Pattern HASH_TAG = Pattern.compile("#[^\\s#@]+");

    /** A tag found in a text: [start, end) and its text with the # or @; extra is a mention's uid. */
    public static class Tag implements Parcelable {
        public int start;
        public int end;
        public String text;
        public String extra;

        public Tag(int start, int end, String text, String extra) {
            this.start = start;
            this.end = end;
            this.text = text;
            this.extra = extra;
        }

        protected Tag(Parcel in) {
            start = in.readInt();
            end = in.readInt();
            text = in.readString();
            extra = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeString(text);
            dest.writeString(extra);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return text + "[" + start + "," + end + ")";
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }

    /** The "#topic" tags of the text, in order. */
    public ArrayList<Tag> findTags(String text) {
        ArrayList<Tag> tags = new ArrayList<Tag>();
        if (TextUtils.isEmpty(text)) {
            return tags;
        }
        Matcher m = HASH_TAG.matcher(text);
        while (m.find()) {
            tags.add(new Tag(m.start(), m.end(), m.group(), null));
        }
        return tags;
    }

    public ArrayList<Tag> match(String text) {
        return findTags(text);
    }

    /** Every "@name" of a followed user in the text, in order, with the user's uid. */
    public static List<Tag> findMentionTags(String text, List<FeedBO.FollowNameTag> followNameTags) {
        List<Tag> tags = new ArrayList<Tag>();
        if (TextUtils.isEmpty(text) || followNameTags == null) {
            return tags;
        }
        for (FeedBO.FollowNameTag follow : followNameTags) {
            if (follow == null || TextUtils.isEmpty(follow.name)) {
                continue;
            }
            String mention = "@" + follow.name;
            int from = 0;
            int index;
            while ((index = text.indexOf(mention, from)) >= 0) {
                tags.add(new Tag(index, index + mention.length(), mention, follow.uid));
                from = index + mention.length();
            }
        }
        java.util.Collections.sort(tags, new java.util.Comparator<Tag>() {
            @Override
            public int compare(Tag a, Tag b) {
                return a.start != b.start ? a.start - b.start : b.end - a.end;
            }
        });
        int lastEnd = -1;
        for (java.util.Iterator<Tag> it = tags.iterator(); it.hasNext(); ) {
            Tag tag = it.next();
            if (tag.start < lastEnd) {
                it.remove();
            } else {
                lastEnd = tag.end;
            }
        }
        return tags;
    }

    /** Like findMentionTags, but null when there are no followed names to look for. */
    public static List<Tag> matchFollowNames(String text, List<FeedBO.FollowNameTag> followNameTags) {
        if (followNameTags == null || followNameTags.isEmpty()) {
            return null;
        }
        return findMentionTags(text, followNameTags);
    }
}
