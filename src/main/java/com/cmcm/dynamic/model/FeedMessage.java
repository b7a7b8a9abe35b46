/*
 * Builds and parses the HTTP requests for paged feed lists of a user (/feed/getlist and
 * /feed/getline), feed deletion, one feed's details and a feed lookup by video id. Each nested
 * message extends SessionManager.BaseSessionHttpMsg2: its constructor stores the request fields,
 * registers the callback and calls build() last, getBaseUrl appends the endpoint to
 * ServerAddressUtils.getApiBaseUrl(), and getPostTextParam turns the fields into a URL-encoded
 * form body. onRawResultContent parses the JSON reply, passes any parsed object to
 * setResultObject, and returns 1 for status 200, 4 for status 400 in FeedInfoMsg only, and 2
 * otherwise. Both list messages fill the shared Result holder via MessageUtil.parseFeed.
 */
package com.cmcm.dynamic.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested types and no state of its own; callers create the nested messages
 * directly.
 */
public class FeedMessage {
    /**
     * Holder that the two list messages pass to setResultObject. ProfileFeedMsg fills insExpire,
     * count, hasMore and feeds; FollowFeedMsg fills only feeds; every other field keeps its Java
     * default or its initial empty list.
     */
    public static class Result {
        public int insExpire;
        /**
         * Both lists start empty rather than null, so a reply with no "list" array still gives
         * callers an empty feeds list to iterate.
         */
        public List<FeedBO> feeds = new ArrayList<>();
        public List<UserBO> users = new ArrayList<>();
        /**
         * True only when the reply's "hasnext" is greater than 0.
         */
        public boolean hasMore;
        public String extraText;
        public boolean extraFlag;
        /**
         * The list-wide total from "count", also copied onto each feed as feedCount.
         */
        public int count;
        public Object extraData;
    }

    /**
     * Fetches a page of feeds for uid from /feed/getlist, sending the caller's start value with a
     * fixed limit of 21 and commentNum of 10, and delivers them in a Result.
     */
    public static final class ProfileFeedMsg extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * Request fields, assigned once in the constructor and read by getPostTextParam.
         */
        private String uid;
        private int start;
        private int limit;
        private int commentNum;

        public ProfileFeedMsg(String uid, int start, AsyncActionCallback callback) {
            super(true);
            this.uid = uid;
            this.start = start;
            // limit and commentNum are constants on every request; callers choose only uid and
            // start.
            limit = 21;
            commentNum = 10;
            setCallback(callback);
            // setCanBatch(true) is called by both list messages but not by the delete, info or
            // video-id messages.
            setCanBatch(true);
            // build() is the last step, after every field and the callback are assigned; new
            // fields should be set above it.
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/feed/getlist";
        }

        @Override
        public final String getPostTextParam() {
            // Produces a form body such as uid=42&start=0&limit=21&commentNum=10; each int is
            // turned into text with "" + value before encoding.
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("uid=" + URLEncoder.encode(uid, "UTF-8"));
                parms.append("&start=" + URLEncoder.encode("" + start, "UTF-8"));
                parms.append("&limit=" + URLEncoder.encode("" + limit, "UTF-8"));
                parms.append("&commentNum=" + URLEncoder.encode("" + commentNum, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public final int onRawResultContent(String s) {
            try {
                // The JSONObject constructor throws JSONException on malformed text, which falls
                // to the catch and returns 2; the opt* reads below return defaults instead of
                // throwing.
                JSONObject root = new JSONObject(s);
                // optInt reads status whether it arrives as a number or as a numeric string such
                // as "200"; a missing or non-numeric status reads as 0 and so returns 2.
                int status = root.optInt("status");
                if (status == 200) {
                    Result result = new Result();
                    JSONObject json = root.optJSONObject("data");
                    // A 200 reply without a "data" object still returns 1, but no result object is
                    // set by this call, so callers can get success without a Result.
                    if (null != json) {
                        int insExpire = json.optInt("insExpire");
                        int count = json.optInt("count");
                        int hasNext = json.optInt("hasnext");
                        // Example: hasnext 1 gives hasMore true; 0, a negative value or a missing
                        // key (read as 0) gives false.
                        boolean hasLoadMore = hasNext > 0 ? true : false;
                        JSONArray jList = json.optJSONArray("list");
                        List<FeedBO> feedList = new ArrayList<>();
                        if (null != jList) {
                            for (int i = 0; i < jList.length(); ++ i) {
                                JSONObject item = jList.optJSONObject(i);
                                // Entries that are not JSON objects, or for which
                                // MessageUtil.parseFeed returns null, are skipped, so feeds can
                                // hold fewer items than the reply's list.
                                if (null != item) {
                                    FeedBO feedBO = MessageUtil.parseFeed(item);
                                    if (null != feedBO) {
                                        // Every parsed feed carries the same list-wide count; e.g.
                                        // count 35 gives each feed feedCount 35.
                                        feedBO.feedCount = count;
                                        feedList.add(feedBO);
                                    }
                                }
                            }
                        }
                        result.insExpire = insExpire;
                        result.count = count;
                        result.hasMore = hasLoadMore;
                        // feeds keeps the order of the reply's list, minus any skipped entries.
                        result.feeds.addAll(feedList);
                        setResultObject(result);
                    }
                    // Success is decided by status alone, whether or not any feed was parsed; an
                    // empty list still returns 1.
                    return 1;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException has been caught.
            return 2;
        }

        /**
         * Returns null, so no GET parameters are supplied; every input goes through
         * getPostTextParam. The other messages in this file do the same.
         */
        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Fetches a page from /feed/getline for uid with the caller's start, a fixed limit of 20,
     * commentNum of 10 and two fixed extra parameters, pid and posid, and delivers the parsed
     * feeds in a Result.
     */
    public static final class FollowFeedMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String uid;
        private int start;
        private int limit;
        private int commentNum;

        String sampleResponse = "{\n" +
                "    \"status\": \"200\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"list\": [\n" +
                "            {\n" +
                "                \"feed\": {\n" +
                "                    \"feed_id\": \"148913248846514209923703698560\",\n" +
                "                    \"uid\": \"738131192624578560\",\n" +
                "                    \"text\": \"\",\n" +
                "                    \"type\": \"SHORT_VIDEO\",\n" +
                "                    \"add_time\": \"3449\",\n" +
                "                    \"is_del\": \"FALSE\",\n" +
                "                    \"vid\": \"14891312044018878604\",\n" +
                "                    \"path\": \"http://qa-files.example/yolo-14891312044018878604--20170310153330.m3u8\",\n" +
                "                    \"sid\": \"14891312044018878604\",\n" +
                "                    \"videolength\": \"1238\",\n" +
                "                    \"videocapture\": \"http://store.example/big/app/0f0f70c7160cce7337c27942e4e06a9c_icon.jpeg\",\n" +
                "                    \"shareurl\": \"http://share.example/media/play/?videoid=14891312044018878604&area=A_US&countryCode=CN\",\n" +
                "                    \"watchnumber\": \"57\",\n" +
                "                    \"level\": \"11\",\n" +
                "                    \"nickname\": \"test_user_one\",\n" +
                "                    \"face\": \"http://store.example/small/app/0f0f70c7160cce7337c27942e4e06a9c_icon.jpeg\",\n" +
                "                    \"sex\": \"1\",\n" +
                "                    \"is_verified\": \"3\"\n" +
                "                },\n" +
                "                \"like\": {\n" +
                "                    \"count\": \"0\",\n" +
                "                    \"is_like\": \"0\",\n" +
                "                    \"list\": []\n" +
                "                },\n" +
                "                \"comment\": {\n" +
                "                    \"count\": \"0\",\n" +
                "                    \"list\": []\n" +
                "                }\n" +
                "            },\n" +
                "            {\n" +
                "                \"feed\": {\n" +
                "                    \"feed_id\": \"148905692311401309929175122480\",\n" +
                "                    \"uid\": \"733501884165652480\",\n" +
                "                    \"text\": \"ddhshzvbx休闲鞋韩版潮男装韩版修身休闲潮男装韩版修身休闲潮\",\n" +
                "                    \"type\": \"SHORT_VIDEO\",\n" +
                "                    \"add_time\": \"79014\",\n" +
                "                    \"is_del\": \"FALSE\",\n" +
                "                    \"vid\": \"14890446635682805556\",\n" +
                "                    \"path\": \"http://qa-files.example/yolo-14890446635682805556--20170309172000.m3u8\",\n" +
                "                    \"sid\": \"14890446635682805556\",\n" +
                "                    \"videolength\": \"5718\",\n" +
                "                    \"videocapture\": \"http://store.example/big/app/cover-f7ae67514e84970eba03387a1e5fdedb_icon.jpeg\",\n" +
                "                    \"shareurl\": \"http://share.example/media/play/?videoid=14890446635682805556&area=A_US&countryCode=CN\",\n" +
                "                    \"watchnumber\": \"325\",\n" +
                "                    \"level\": \"97\",\n" +
                "                    \"nickname\": \"test_user_two\",\n" +
                "                    \"face\": \"http://store.example/small/app/7ae23c6e38200150594d42e9fe3449fc_icon.jpeg\",\n" +
                "                    \"sex\": \"0\",\n" +
                "                    \"is_verified\": \"3\"\n" +
                "                },\n" +
                "                \"like\": {\n" +
                "                    \"count\": \"0\",\n" +
                "                    \"is_like\": \"0\",\n" +
                "                    \"list\": []\n" +
                "                },\n" +
                "                \"comment\": {\n" +
                "                    \"count\": \"0\",\n" +
                "                    \"list\": []\n" +
                "                }\n" +
                "            },\n" +
                "            {\n" +
                "                \"feed\": {\n" +
                "                    \"feed_id\": \"148904709531605609921186700592\",\n" +
                "                    \"uid\": \"810614269678190592\",\n" +
                "                    \"text\": \"\",\n" +
                "                    \"type\": \"SHORT_VIDEO\",\n" +
                "                    \"add_time\": \"88842\",\n" +
                "                    \"is_del\": \"FALSE\",\n" +
                "                    \"vid\": \"14890451712089527085\",\n" +
                "                    \"path\": \"http://qa-files.example/yolo-14890451712089527085--20170309153938.m3u8\",\n" +
                "                    \"sid\": \"14890451712089527085\",\n" +
                "                    \"videolength\": \"1917\",\n" +
                "                    \"videocapture\": \"http://store.example/big/app/cover-6d7a089568fef6281f6b9112a7aa5b54_icon.jpeg\",\n" +
                "                    \"shareurl\": \"http://share.example/media/play/?videoid=14890451712089527085&area=A_US&countryCode=US\",\n" +
                "                    \"watchnumber\": \"67\",\n" +
                "                    \"level\": \"50\",\n" +
                "                    \"nickname\": \"test_user_three\",\n" +
                "                    \"face\": \"http://store.example/small/app/2b635acfadee39c8aa4e8be76f0a10ca_icon.jpeg\",\n" +
                "                    \"sex\": \"1\",\n" +
                "                    \"is_verified\": \"8\"\n" +
                "                },\n" +
                "                \"like\": {\n" +
                "                    \"count\": \"1\",\n" +
                "                    \"is_like\": \"0\",\n" +
                "                    \"list\": [\n" +
                "                        {\n" +
                "                            \"pubtime\": \"1489125021\",\n" +
                "                            \"nickname\": \"test_user_four\",\n" +
                "                            \"face\": \"http://store.example/small/app/054d9a21dc2586ed1ad38f271e723719_icon.jpeg\",\n" +
                "                            \"is_verified\": \"0\",\n" +
                "                            \"uid\": \"808048898488008704\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                \"comment\": {\n" +
                "                    \"count\": \"0\",\n" +
                "                    \"list\": []\n" +
                "                }\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";

        public FollowFeedMsg(String uid, int start, AsyncActionCallback callback) {
            super(true);
            this.uid = uid;
            this.start = start;
            // Page size here is 20, one less than ProfileFeedMsg's 21.
            limit = 20;
            commentNum = 10;
            setCallback(callback);
            setCanBatch(true);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/feed/getline";
        }

        @Override
        public final String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("uid=" + URLEncoder.encode(uid, "UTF-8"));
                parms.append("&start=" + URLEncoder.encode("" + start, "UTF-8"));
                parms.append("&limit=" + URLEncoder.encode("" + limit, "UTF-8"));
                parms.append("&commentNum=" + URLEncoder.encode("" + commentNum, "UTF-8"));
                // pid and posid are sent with the same constant values on every request; only uid
                // and start vary between calls.
                parms.append("&pid=" + URLEncoder.encode("8", "UTF-8"));
                parms.append("&posid=" + URLEncoder.encode("8014", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public final int onRawResultContent(String s) {
            try {
                JSONObject root = new JSONObject(s);
                int status = root.optInt("status");
                if (status == 200) {
                    Result result = new Result();
                    JSONObject json = root.optJSONObject("data");
                    if (null != json) {
                        // rid is read once from "data" and stamped on every parsed feed; optString
                        // gives an empty string when the key is missing.
                        String id = json.optString("rid");
                        JSONArray jList = json.optJSONArray("list");
                        List<FeedBO> feedList = new ArrayList<>();
                        if (null != jList) {
                            for (int i = 0; i < jList.length(); ++i) {
                                JSONObject item = jList.optJSONObject(i);
                                if (null != item) {
                                    FeedBO feedBO = MessageUtil.parseFeed(item);
                                    if (null != feedBO) {
                                        feedBO.rid = id;
                                        feedList.add(feedBO);
                                    }
                                }
                            }
                        }

                        // Only feeds is filled here: hasMore stays false and count and insExpire
                        // stay 0, so callers should not read paging state from those fields for
                        // this endpoint.
                        result.feeds.addAll(feedList);
                        setResultObject(result);
                    }
                    return 1;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Sends uid, feed_id and an optional vid to /feed/del; success or failure is reported only
     * through the return code, with no result object.
     */
    public static final class DeleteFeedMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String uid;
        private String feedId;
        private String vid;

        public DeleteFeedMsg(String uid, String feedId, String vid, AsyncActionCallback callback) {
            super(true);
            this.uid = uid;
            this.feedId = feedId;
            this.vid = vid;
            setCallback(callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/feed/del";
        }

        @Override
        public final String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("uid=" + URLEncoder.encode(uid, "UTF-8"));
                // "" + feedId turns a null feedId into the text "null", so the server would
                // receive feed_id=null rather than the call failing.
                parms.append("&feed_id=" + URLEncoder.encode("" + feedId, "UTF-8"));
                // TextUtils.isEmpty is true for null and for "", so vid is left out in both cases;
                // e.g. uid 7, feed 99 and vid "" give uid=7&feed_id=99.
                if (!TextUtils.isEmpty(vid)) {
                    parms.append("&vid=" + URLEncoder.encode(vid, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public final int onRawResultContent(String s) {
            try {
                JSONObject root = new JSONObject(s);
                int status = root.optInt("status");
                // Only status is read from the reply; any other content is ignored.
                if (status == 200) {
                    return 1;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Fetches one feed's details from /feed/getinfo by uid, sid, feed_id and type and delivers the
     * parsed FeedBO.
     */
    public static final class FeedInfoMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String uid;
        private String sid;
        private String feedId;
        private String type;

        public FeedInfoMsg(String uid, String sid, String feedId, String type, AsyncActionCallback callback) {
            super(true);
            this.uid = uid;
            this.sid = sid;
            this.feedId = feedId;
            this.type = type;
            setCallback(callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/feed/getinfo";
        }

        @Override
        public final String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("uid=" + URLEncoder.encode(uid, "UTF-8"));
                // sid, feedId and type each go through "" + value, so a null one is sent as the
                // text "null".
                parms.append("&sid=" + URLEncoder.encode("" + sid, "UTF-8"));
                parms.append("&feed_id=" + URLEncoder.encode("" + feedId, "UTF-8"));
                parms.append("&type=" + URLEncoder.encode("" + type, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public final int onRawResultContent(String s) {
            try {
                JSONObject root = new JSONObject(s);
                int status = root.optInt("status");
                if (status == 200) {
                    JSONObject json = root.optJSONObject("data");
                    if (null != json) {
                        // Here "list" is a single feed object, not an array as in the list
                        // endpoints; if it is missing, 1 is still returned without a result
                        // object.
                        JSONObject item = json.optJSONObject("list");
                        if (null != item) {
                            FeedBO feedBO = MessageUtil.parseFeed(item);
                            setResultObject(feedBO);
                        }
                    }
                    return 1;
                } else if (status == 400) {
                    return 4;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Looks up a feed by video id at /video/getVideoFeedInfo and builds a short-video FeedBO from
     * a few reply fields.
     */
    public static final class FeedByVidMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String vid;

        /**
         * vid is the only input; no uid or other field is added to the body by this class.
         */
        public FeedByVidMsg(String vid, AsyncActionCallback callback) {
            super(true);
            this.vid = vid;
            setCallback(callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/video/getVideoFeedInfo";
        }

        @Override
        public final String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&vid=" + URLEncoder.encode(vid, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public final int onRawResultContent(String s) {
            JSONObject json;
            try {
                json = new JSONObject(s);
                int status = json.optInt("status");
                if (200 == status) {
                    FeedBO feedBO = new FeedBO();
                    // These keys are read from the top-level object beside status, not from a
                    // "data" object as in the other messages; missing keys give empty strings.
                    feedBO.feedId = json.optString("feed_id");
                    feedBO.videoUrl = json.optString("url");
                    feedBO.videoSource = json.optString("video_source");
                    // type is set to SHORT_VIDEO whatever the reply contains; other FeedBO fields
                    // are left as FeedBO's constructor sets them.
                    feedBO.type = FeedBO.FeedType.SHORT_VIDEO;

                    // Every 200 reply yields a FeedBO, even when all three keys are missing.
                    setResultObject(feedBO);
                    return 1;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }
}
