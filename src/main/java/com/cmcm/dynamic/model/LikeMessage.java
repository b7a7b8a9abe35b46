/*
 * Builds two like requests: AddLikeMessage posts sid, feed_id, otype and the feed type's label to
 * /like/add and reports only a return code, while LikeListMsg posts sid, feed_id, time, type and
 * page to /like/getlist and turns the reply into a LikeConfig. Both extend
 * SessionManager.BaseSessionHttpMsg2, assign their fields and callback in the constructor before
 * calling build(), and return 1 for status 200 and 2 for other statuses or unparseable text; only
 * AddLikeMessage maps status 400 to 4.
 */
package com.cmcm.dynamic.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.presenter.bo.LikeConfig;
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

public class LikeMessage {

    public static class AddLikeMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String sid;
        private String feedId;
        private FeedBO.FeedType type;
        private int otype;

        public AddLikeMessage(String feedId, String sid, FeedBO.FeedType type, int otype, AsyncActionCallback callback) {
            super(true);
            this.sid = sid;
            this.feedId = feedId;
            this.type = type;
            this.otype = otype;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/like/add";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                // Produces a body such as &sid=3&feed_id=9&otype=1&type= followed by the type
                // label, with otype turned into text.
                parms.append("&sid=" + URLEncoder.encode(sid, "UTF-8"));
                parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
                parms.append("&otype=" + URLEncoder.encode("" + otype, "UTF-8"));
                // A null type sends an empty value, so the body ends with type= instead of
                // failing.
                parms.append("&type=" + URLEncoder.encode("" + (type == null ? "" : type.label), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            int status = 0;
            try {
                JSONObject root = new JSONObject(s);
                // As in InsDelUploadMessage, a missing or non-numeric status gives 2. Status 400
                // maps to 4, which lets callers tell it apart from other failures.
                status = Integer.parseInt(root.optString("status"));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return 2;
            }
            if (status == 200) {
                return 1;
            } else if (status == 400) {
                return 4;
            } else {
                return 2;
            }
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }

    public static class LikeListMsg extends SessionManager.BaseSessionHttpMsg2 {
        private int page;
        private String feedId;
        private String sid;
        private long time;
        private FeedBO.FeedType type;

        public LikeListMsg(int page, String feedId, String sid, long time, FeedBO.FeedType type, AsyncActionCallback callback) {
            super(true);
            this.feedId = feedId;
            this.sid = sid;
            this.time = time;
            this.type = type;
            this.page = page;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/like/getlist";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&sid=" + URLEncoder.encode(sid, "UTF-8"));
                parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
                parms.append("&time=" + URLEncoder.encode("" + time, "UTF-8"));
                // type is dereferenced without a null check, so LikeListMsg needs a non-null type,
                // unlike AddLikeMessage.
                parms.append("&type=" + URLEncoder.encode("" + type.label, "UTF-8"));
                parms.append("&page=" + URLEncoder.encode("" + page, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            JSONObject json;
            try {
                json = new JSONObject(s);
                // optInt reads status as a number or numeric string; a missing one reads as 0 and
                // falls through to return 2.
                int status = json.optInt("status");

                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (null != data) {
                        LikeConfig likeConfig = new LikeConfig();
                        // timestamp receives the reply's "total" value as a long; a missing key
                        // gives 0.
                        likeConfig.timestamp = data.optLong("total");

                        JSONArray array = data.optJSONArray("list");
                        // If "list" is absent, likes is never assigned and keeps whatever
                        // LikeConfig starts with, while timestamp is still set.
                        if (null != array) {
                            List<LikeBO> like = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (null != item) {
                                    // Inserting at index 0 reverses the reply's order: a list [a,
                                    // b, c] becomes likes [c, b, a].
                                    like.add(0, MessageUtil.parseLike(item));
                                }
                            }
                            likeConfig.likes = like;
                        }
                        // A 200 reply without "data" still returns 1 with no result object set.
                        setResultObject(likeConfig);
                    }
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for every non-200 status and after a JSONException; unlike AddLikeMessage, a
            // 400 gets no separate code here.
            return 2;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

    }
}
