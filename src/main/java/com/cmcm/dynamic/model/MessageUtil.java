/*
 * Turns server JSON into the feed, comment and like business objects. parseFeed is the entry point
 * for a whole feed item: it reads the optional "feed", "like" and "comment" sub-objects
 * independently, fills one FeedBO, and hands each comment entry to parseComment. parseLike
 * converts a single like record on its own, and parseFeed does not call it. Reads use opt*
 * getters, so a missing key yields "", 0 or false instead of an exception; malformed nested lists
 * or strings are caught, logged and skipped.
 */
package com.cmcm.dynamic.model;

import android.text.TextUtils;

import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.user.login.presenter.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    /**
     * Fields are filled from the JSON keys exactly as paired below: for example, userId takes
     * "comment_id" and authorName takes "uid". When changing a mapping, check the key, not the
     * field name. The caller must pass a non-null object.
     */
    public static CommentBO parseComment(JSONObject jsonObject) {
        CommentBO comment = new CommentBO();
        comment.userId = jsonObject.optString("comment_id");
        comment.content = jsonObject.optString("face");
        comment.authorName = jsonObject.optString("uid");
        comment.authorFace = jsonObject.optString("nickname");
        comment.likeCount = jsonObject.optInt("level");
        comment.replyCount = jsonObject.optInt("is_verified");
        comment.replyToUid = jsonObject.optString("puid");
        comment.replyToName = jsonObject.optString("parentname");
        comment.status = jsonObject.optInt("plevel");
        String content = jsonObject.optString("content");
        // The "content" text goes to atUserUid: it is trimmed, passed through
        // StringUtil.normalize, has its newlines turned into spaces, and then goes through
        // StringUtil.filterText. A missing or empty "content" short-circuits to "", while
        // whitespace-only content still reaches the helpers as an empty string after trim.
        comment.atUserUid = TextUtils.isEmpty(content) ? "" : StringUtil.filterText(StringUtil.normalize(content.trim()).replace('\n', ' '));
        comment.createTime = jsonObject.optLong("pubtime");
        // A missing "like_num" leaves score at 0.
        comment.score = jsonObject.optLong("like_num", 0L);
        // Only an is_like value of exactly 1 marks the comment selected; 0, 2 or a missing key all
        // give false.
        comment.selected = jsonObject.optInt("is_like") == 1;
        CommentBO.CommentType type;
        // The type depends on replyToUid alone: the string "0" means AT_CONTENT, and anything else
        // means AT_SOMEONE, including the "" that a missing "puid" yields.
        if (TextUtils.equals(comment.replyToUid, "0")) {
            type = CommentBO.CommentType.AT_CONTENT;
        } else {
            type = CommentBO.CommentType.AT_SOMEONE;
        }
        if (type == CommentBO.CommentType.ERROR) {
            comment = null;
        } else {
            comment.type = type;
        }
        return comment;
    }

    /**
     * Maps one like record on its own. Unlike the inline loop in parseFeed, it reads "time" rather
     * than "pubtime" and also fills sex, level and relation.
     */
    public static LikeBO parseLike(JSONObject jsonObject) {
        LikeBO like = new LikeBO();
        like.uid = jsonObject.optString("uid");
        like.nickname = jsonObject.optString("nickname");
        like.face = jsonObject.optString("face");
        like.time = jsonObject.optLong("time");
        like.sex = jsonObject.optString("sex");
        like.level = jsonObject.optInt("level");
        like.relation = jsonObject.optInt("relation");
        like.verified = jsonObject.optInt("is_verified");
        return like;
    }

    /**
     * Returns null only when "feed" is present and its "type" is none of IMG, VIDEO, REPLAY or
     * SHORT_VIDEO. Without a "feed" object it still returns a FeedBO filled from "like" and
     * "comment" alone; for example, {"like":{"count":3}} gives an empty likes list and an
     * expireTime of 3.
     */
    public static FeedBO parseFeed(JSONObject data) {
        JSONArray jvarray;
        FeedBO feedBO = new FeedBO();
        JSONObject jfeed = data.optJSONObject("feed");
        JSONObject jlike = data.optJSONObject("like");
        JSONObject jcomment = data.optJSONObject("comment");
        // "c", "d" and "rid" are read up front but stored only when "feed" exists.
        String cValue = data.optString("c");
        String dValue = data.optString("d");
        String rid = data.optString("rid");

        if (jfeed != null) {
            String style = jfeed.optString("style");
            if (TextUtils.isEmpty(style)) {
                // A feed without "style" is treated as "video". The value lands in musicUrl and
                // later decides whether the SHORT_VIDEO branch reads "ads".
                style = "video";
            }
            feedBO.musicUrl = style;
            feedBO.feedId = jfeed.optString("feed_id");
            feedBO.userId = jfeed.optString("uid");
            feedBO.shareCount = jfeed.optInt("level");
            feedBO.userName = jfeed.optString("nickname");
            feedBO.userFace = jfeed.optString("face");
            feedBO.viewCount = jfeed.optInt("sex");
            feedBO.title = jfeed.optString("text");
            feedBO.replayVid = jfeed.optString("sid");
            // updateTime takes "watchnumber", the same key the video branches later copy into
            // playCount.
            feedBO.updateTime = jfeed.optLong("watchnumber");
            feedBO.commentCount = jfeed.optInt("is_verified");
            // thumbnail and coverUrl both come from "worn_badge", so they match after parsing.
            feedBO.thumbnail = jfeed.optString("worn_badge");
            feedBO.coverUrl = jfeed.optString("worn_badge");
            feedBO.videoTime = jfeed.optLong("ori_time");
            feedBO.addTime = jfeed.optLong("add_time");
            feedBO.hiddenFlag = jfeed.optString("feature");

            // Top-level values take precedence over the ones inside "feed"
            if (TextUtils.isEmpty(cValue)) {
                cValue = jfeed.optString("c");
            }
            if (TextUtils.isEmpty(dValue)) {
                dValue = jfeed.optString("d");
            }
            feedBO.extraC = cValue;
            feedBO.extraD = dValue;
            // replayUrl holds the top-level "rid"; any "rid" inside "feed" is not consulted.
            feedBO.replayUrl = rid;

            String type = jfeed.optString("type");
            if (TextUtils.equals(type, "IMG")) {
                feedBO.type = FeedBO.FeedType.INS_IMAGE;
                String videoUrl = jfeed.optString("path");
                // Image feeds set only videoUrl from "path"; the share, play-count and duration
                // fields keep their defaults.
                feedBO.videoUrl = videoUrl;
            } else if (TextUtils.equals(type, "VIDEO")) {
                feedBO.type = FeedBO.FeedType.INS_VIDEO;
                feedBO.videoSource = jfeed.optString("path");
                feedBO.videoUrl = jfeed.optString("videocapture");
                feedBO.hdVideoUrl = jfeed.optString("videoanimation");
                // The feed id is appended even when "shareurl" is missing: with feed_id "42" and
                // no shareurl, the result is "&feedid=42".
                feedBO.shareUrl = jfeed.optString("shareurl") + "&feedid=" + feedBO.feedId;
                feedBO.playCount = jfeed.optLong("watchnumber");
                feedBO.duration = jfeed.optLong("videolength", 0);
            } else if (TextUtils.equals(type, "REPLAY")) {
                feedBO.type = FeedBO.FeedType.REPLAY;
                feedBO.videoSource = jfeed.optString("path");
                // REPLAY keeps "shareurl" as it is, without the feedid suffix, and sets no
                // hdVideoUrl.
                feedBO.shareUrl = jfeed.optString("shareurl");
                feedBO.videoUrl = jfeed.optString("videocapture");
                feedBO.playCount = jfeed.optLong("watchnumber");
                feedBO.duration = jfeed.optLong("videolength", 0);
            } else if (TextUtils.equals(type, "SHORT_VIDEO")) {
                feedBO.type = FeedBO.FeedType.SHORT_VIDEO;
                feedBO.videoUrl = jfeed.optString("videocapture");
                feedBO.hdVideoUrl = jfeed.optString("videoanimation");
                feedBO.videoSource = jfeed.optString("path");
                // This link is built from feed_id before the "ads" block below may replace feedId,
                // so it keeps the original id.
                feedBO.shareUrl = jfeed.optString("shareurl") + "&feedid=" + feedBO.feedId;
                feedBO.playCount = jfeed.optLong("watchnumber");
                feedBO.duration = jfeed.optLong("videolength", 0);
                feedBO.width = jfeed.optInt("width", 0);
                feedBO.height = jfeed.optInt("height", 0);
                // isNull is true for both a missing key and a JSON null, so in either case
                // permission keeps the value FeedBO started with.
                if (!jfeed.isNull("tag_name")) {
                    feedBO.permission = jfeed.optString("tag_name");
                }

                // at_user arrives as a string holding a JSON array rather than as a nested array,
                // so it is parsed separately.
                String at_user_string = jfeed.optString("at_user");
                if (!TextUtils.isEmpty(at_user_string)) {
                    JSONArray at_user_array = null;
                    try {
                        at_user_array = new JSONArray(at_user_string);
                    } catch (JSONException e) {
                        // A malformed at_user string is only logged: at_user_array stays null and
                        // followTags is left unset.
                        e.printStackTrace();
                    }
                    if (at_user_array != null) {
                        List<FeedBO.FollowNameTag> tags = new ArrayList<>();
                        for (int i = 0; i < at_user_array.length(); ++i) {
                            try {
                                JSONObject at_user_obj = at_user_array.getJSONObject(i);
                                if (at_user_obj != null) {
                                    String at_user_uid = at_user_obj.optString("uid");
                                    String at_user_name = at_user_obj.optString("name");
                                    // Entries missing either uid or name are dropped. A non-object
                                    // entry throws in getJSONObject and is skipped by the catch,
                                    // so one bad entry does not stop the loop.
                                    if (!TextUtils.isEmpty(at_user_uid) && !TextUtils.isEmpty(at_user_name)) {
                                        tags.add(new FeedBO.FollowNameTag(at_user_uid, at_user_name));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A parsable but empty array still assigns an empty list here.
                        feedBO.followTags = tags;
                    }
                }

                // Ads data is read only for SHORT_VIDEO feeds whose "style" is exactly "image";
                // the "video" default never matches.
                if (TextUtils.equals("image", style)) {
                    JSONObject imageAds = jfeed.optJSONObject("ads");
                    if (imageAds != null) {
                        // feedId and musicName both take the ad's "index", overwriting the feed_id
                        // read earlier.
                        feedBO.feedId = imageAds.optString("index");
                        feedBO.city = imageAds.optString("country_code");
                        feedBO.province = imageAds.optString("url");
                        feedBO.country = imageAds.optString("source");
                        feedBO.location = imageAds.optString("animation");
                        feedBO.topic = imageAds.optString("adtype");
                        feedBO.subTitle = imageAds.optString("style");
                        // Width and height default to 720 when the ad omits them.
                        feedBO.followerCount = imageAds.optInt("width", 720);
                        feedBO.fansCount = imageAds.optInt("height", 720);
                        feedBO.musicName = imageAds.optString("index");
                        feedBO.activityId = imageAds.optString("activity_id");
                        feedBO.sourceType = imageAds.optInt("event_type");
                    }
                }
            } else {
                // The method returns here before "like" and "comment" are read, so nothing parsed
                // so far is kept.
                return null;
            }
        }
        if (jlike != null) {
            // optJSONArray returns null when "list" is missing, in which case no likes are added.
            jvarray = jlike.optJSONArray("list");
            List<LikeBO> likes = new ArrayList<>();
            for (int i = 0; jvarray != null && i < jvarray.length(); ++i) {
                try {
                    // getJSONObject throws for a non-object entry, and the catch skips just that
                    // entry.
                    JSONObject jlikeobject = jvarray.getJSONObject(i);
                    LikeBO like = new LikeBO();
                    like.uid = jlikeobject.optString("uid");
                    like.nickname = jlikeobject.optString("nickname");
                    like.face = jlikeobject.optString("face");
                    // Inline likes use "pubtime" for time and fill only five fields, unlike
                    // parseLike.
                    like.time = jlikeobject.optLong("pubtime");
                    like.verified = jlikeobject.optInt("is_verified");
                    likes.add(like);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            feedBO.likes = likes;
            // The like block's "count" is stored in expireTime, and is_like must be exactly 1 for
            // liked to be true.
            feedBO.expireTime = jlike.optLong("count");
            feedBO.liked = jlike.optInt("is_like") == 1;
        }
        if (jcomment != null) {
            // As with likes, a "comment" object without "list" yields no comments.
            jvarray = jcomment.optJSONArray("list");
            List<CommentBO> comments = new ArrayList<>();
            for (int i = 0; jvarray != null && i < jvarray.length(); ++i) {
                try {
                    // Each entry goes through parseComment, and a non-object entry is skipped by
                    // the catch.
                    comments.add(parseComment(jvarray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            feedBO.comments = comments;
            // The comment block's "count" goes into sortTime.
            feedBO.sortTime = jcomment.optLong("count");
        }
        return feedBO;
    }
}
