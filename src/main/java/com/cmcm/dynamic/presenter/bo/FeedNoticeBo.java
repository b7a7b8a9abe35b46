/*
 * Turns one notice entry from a JSON response into a FeedNoticeBo tree made of sender, feed
 * content and tag objects. fromJson reads the from, feed, tag, comment and parent objects and then
 * fills content from either replay_info or ext, depending on the feed type.
 */
package com.cmcm.dynamic.presenter.bo;

import org.json.JSONObject;

public class FeedNoticeBo {

    public NoticeUserBo user;
    public long time;
    public String noticeType;
    public String commentContent;
    public String parentUid;
    public String parentNickname;
    public String feedId;
    public String feedUid;
    public String feedType;
    public ContentBo content;
    public NoticeTagBo tag;
    private long addTime;

    public static class NoticeUserBo {
        public String face;
        public int level;
        public String uid;
        public String nickname;
        public int isVerified;
        public int sex;
    }

    public static class ContentBo {
        public String contentId;
        public long videoLength;
        public String title;
        public String cover;
        public String nickname;
        public String videoSource;
    }

    public static class NoticeTagBo {
        public int type;
        public String msg;
        public int age;
        public String country;
    }

    /**
     * optString returns "" for a missing key, so string fields are empty rather than null, while a
     * missing object such as from or comment returns null before its fields are read.
     */
    public static FeedNoticeBo fromJson(JSONObject json) {
        FeedNoticeBo noticeItem = new FeedNoticeBo();
        JSONObject from = json.optJSONObject("from");
        JSONObject feed = json.optJSONObject("feed");
        JSONObject tag = json.optJSONObject("tag");
        NoticeUserBo user = new NoticeUserBo();
        user.face = from.optString("face");
        user.level = from.optInt("level");
        user.uid = from.optString("uid");
        user.nickname = from.optString("nickname");
        user.isVerified = from.optInt("is_verified");
        user.sex = from.optInt("sex");
        noticeItem.user = user;
        noticeItem.time = json.optLong("time");
        noticeItem.noticeType = json.optString("type");
        noticeItem.commentContent = json.optJSONObject("comment").optString("content");
        noticeItem.parentNickname = json.optJSONObject("parent").optString("nickname");
        noticeItem.parentUid = json.optJSONObject("parent").optString("uid");
        noticeItem.feedId = feed.optString("feed_id");
        noticeItem.feedUid = feed.optString("uid");
        noticeItem.addTime = feed.optLong("add_time");
        noticeItem.feedType = feed.optString("type");

        ContentBo content = new ContentBo();
        // feedType comes from optString, so it is never null here; only the exact value "REPLAY"
        // takes the replay branch.
        if (noticeItem.feedType.equals("REPLAY")) {
            JSONObject replayInfo = feed.optJSONObject("replay_info");
            content.contentId = replayInfo.optString("vid");
            content.videoLength = replayInfo.optLong("videolength");
            content.title = replayInfo.optString("title");
            content.cover = replayInfo.optString("smallcover");
            content.nickname = replayInfo.optString("nickname");
        } else {
            JSONObject ext = feed.optJSONObject("ext");
            content.contentId = ext.optString("sid");
            content.cover = ext.optString("url");
            content.videoSource = ext.optString("video_source");
        }
        noticeItem.content = content;
        // If tag is absent, the NullPointerException is caught here and noticeItem.tag stays null,
        // while the rest of the item is still returned.
        try {
            NoticeTagBo tagBo = new NoticeTagBo();
            tagBo.type = tag.optInt("type");
            tagBo.msg = tag.optString("msg");
            tagBo.age = tag.optInt("age");
            tagBo.country = tag.optString("country");
            noticeItem.tag = tagBo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noticeItem;
    }
}
