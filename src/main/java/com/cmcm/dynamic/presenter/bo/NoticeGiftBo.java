/*
 * Turns one gift-notice JSON object into a tree of plain holders with public fields. fromJson
 * creates a NoticeGiftBo whose nested From, Feed (with its ReplayInfo), GiftInfo and Tag objects
 * already exist. It then copies keys from the matching nested JSON objects into those holders and
 * derives notReplied from reply. No keys are read for Comment and Parent, so they stay as empty
 * objects.
 */
package com.cmcm.dynamic.presenter.bo;

import org.json.JSONObject;

public class NoticeGiftBo {


    public String type;
    public String time;
    /**
     * Each nested holder is created along with the object, so fromJson writes into these instances
     * instead of allocating its own.
     */
    public From from = new From();
    public Feed feed = new Feed();
    public GiftInfo giftInfo = new GiftInfo();
    public Comment comment = new Comment();
    public Parent parent = new Parent();
    public Tag tag = new Tag();

    /**
     * Reads with opt* methods, so an absent key falls back to "" for text and 0 for numbers. The
     * from, feed, gift_info and tag objects, and replay_info inside feed, must be present, because
     * their fields are read without a null check.
     */
    public static NoticeGiftBo fromJson(JSONObject json) {
        NoticeGiftBo noticeGiftBo = new NoticeGiftBo();
        noticeGiftBo.type = json.optString("type");
        noticeGiftBo.time = json.optString("time");
        JSONObject jsonFrom = json.optJSONObject("from");
        JSONObject jsonFeed = json.optJSONObject("feed");
        JSONObject jsonGiftInfo = json.optJSONObject("gift_info");
        JSONObject jsonTag = json.optJSONObject("tag");
        From from = noticeGiftBo.from;
        from.uid = jsonFrom.optString("uid");
        from.nickname = jsonFrom.optString("nickname");
        from.face = jsonFrom.optString("face");
        from.level = jsonFrom.optLong("level");
        from.sex = jsonFrom.optString("sex");
        from.isVerified = jsonFrom.optInt("is_verified");

        Feed feed = noticeGiftBo.feed;
        feed.feedId = jsonFeed.optString("feed_id");
        feed.uid = jsonFeed.optString("uid");
        feed.text = jsonFeed.optString("text");
        feed.type = jsonFeed.optString("type");
        feed.addTime = jsonFeed.optString("add_time");
        feed.vid = jsonFeed.optString("vid");

        // replay_info is nested inside the feed object, not at the top level of the notice.
        JSONObject replayInfoJson = jsonFeed.optJSONObject("replay_info");
        Feed.ReplayInfo replayInfo = feed.replayInfo;
        replayInfo.vid = replayInfoJson.optString("vid");
        replayInfo.vtime = replayInfoJson.optString("vtime");
        replayInfo.title = replayInfoJson.optString("title");
        replayInfo.smallCover = replayInfoJson.optString("smallcover");
        replayInfo.videoLength = replayInfoJson.optString("videolength");

        GiftInfo giftInfo = noticeGiftBo.giftInfo;
        // total_count is kept as a string, while the gold and star counts are parsed as ints.
        giftInfo.totalCount = jsonGiftInfo.optString("total_count");
        giftInfo.gold = jsonGiftInfo.optInt("gold");
        giftInfo.goldCount = jsonGiftInfo.optInt("gold_count");
        giftInfo.star = jsonGiftInfo.optInt("star");
        giftInfo.starCount = jsonGiftInfo.optInt("star_count");
        giftInfo.lastSendTime = jsonGiftInfo.optLong("last_send_time");
        giftInfo.reply = jsonGiftInfo.optInt("reply");
        giftInfo.lastStartIcon = jsonGiftInfo.optString("last_start_icon");
        giftInfo.lastGoldIcon = jsonGiftInfo.optString("last_gold_icon");
        // notReplied is false only when reply is exactly 1. A reply of 0, a missing key (optInt
        // gives 0) or any other number gives true.
        if (giftInfo.reply == 1) {
            giftInfo.notReplied = false;
        } else {
            giftInfo.notReplied = true;
        }


        Tag tag = noticeGiftBo.tag;
        tag.type = jsonTag.optString("type");
        tag.msg = jsonTag.optString("msg");
        tag.age = jsonTag.optInt("age");
        tag.country = jsonTag.optString("country");

        return noticeGiftBo;
    }

    public static class From {

        public String uid;
        public String nickname;
        public String face;
        public long level;
        public String sex;
        public int isVerified;

    }

    public static class Feed {

        public String feedId;
        public String uid;
        public String text;
        public String type;
        public String addTime;
        public String vid;

        /**
         * ReplayInfo and Ext are inner, non-static classes, so each instance belongs to a Feed and
         * is created here alongside it.
         */
        public ReplayInfo replayInfo = new ReplayInfo();
        public Ext ext = new Ext();

        public class ReplayInfo {

            public String vid;
            public String vtime;
            public String title;
            public String smallCover;
            public String videoLength;
        }

        public class Ext {

        }
    }

    public static class GiftInfo {

        public String totalCount;
        public int gold;
        public int goldCount;
        public int star;
        public int starCount;
        public long lastSendTime;
        public int reply;
        public String lastStartIcon;
        public String lastGoldIcon;

        /**
         * Starts as true, so a GiftInfo that fromJson never filled reads as not replied.
         */
        public boolean notReplied = true;
    }

    public static class Comment {

    }

    public static class Parent {

    }

    public static class Tag {

        public String type;
        public String msg;
        public int age;
        public String country;
    }


}
