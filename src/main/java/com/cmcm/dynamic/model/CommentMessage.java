package com.cmcm.dynamic.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.CommentConfig;
import com.cmcm.dynamic.presenter.bo.FeedBO;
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
 * Comment requests: paging through a feed's comments and its hot comments, publishing and
 * deleting a comment.
 */
public class CommentMessage {

    /**
     * Reads one page of comments: the total goes into timestamp (as for likes) and the list in
     * server order; 1 on status 200, else 2.
     */
    static int parseCommentList(String s, List<CommentBO>[] out, long[] total) {
        try {
            JSONObject json = new JSONObject(s);
            if (json.optInt("status") != 200) {
                return 2;
            }
            JSONObject data = json.optJSONObject("data");
            if (null != data) {
                total[0] = data.optLong("total");
                JSONArray array = data.optJSONArray("list");
                if (null != array) {
                    List<CommentBO> comments = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (null != item) {
                            CommentBO comment = MessageUtil.parseComment(item);
                            if (null != comment) {
                                comments.add(comment);
                            }
                        }
                    }
                    out[0] = comments;
                }
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    static CommentConfig toConfig(List<CommentBO> comments, long total) {
        CommentConfig config = new CommentConfig();
        config.timestamp = total;
        if (comments != null) {
            config.comments = comments;
        }
        return config;
    }

    /**
     * Fetches the page of a feed's comments before the comment lastId ("0" for the newest page).
     */
    public static class CommentListMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String uid;
        private String feedId;
        private String lastId;

        public CommentListMsg(String uid, String feedId, String lastId, AsyncActionCallback callback) {
            super(true);
            this.uid = uid;
            this.feedId = feedId;
            this.lastId = lastId;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/comment/getlist";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&uid=" + URLEncoder.encode(uid, "UTF-8"));
                parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
                parms.append("&comment_id=" + URLEncoder.encode(lastId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            List<CommentBO>[] comments = new List[1];
            long[] total = new long[1];
            int result = parseCommentList(s, comments, total);
            if (result == 1) {
                setResultObject(toConfig(comments[0], total[0]));
            }
            return result;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Fetches a feed's hot comments.
     */
    public static class CommentHotListMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String feedId;

        public CommentHotListMsg(String feedId, AsyncActionCallback callback) {
            super(true);
            this.feedId = feedId;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/comment/hotlist";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            List<CommentBO>[] comments = new List[1];
            long[] total = new long[1];
            int result = parseCommentList(s, comments, total);
            if (result == 1) {
                setResultObject(toConfig(comments[0], total[0]));
            }
            return result;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Publishes content on a feed, as a reply to the comment replyId ("0" for none). The result is
     * the new comment's id; status 400 gives 4.
     */
    public static class PublishCommentMsg extends SessionManager.BaseSessionHttpMsg2 {
        private FeedBO feed;
        private String content;
        private String replyId;

        public PublishCommentMsg(FeedBO feed, String content, String replyId, AsyncActionCallback callback) {
            super(true);
            this.feed = feed;
            this.content = content;
            this.replyId = replyId;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/comment/add";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&feed_id=" + URLEncoder.encode(feed.feedId, "UTF-8"));
                parms.append("&uid=" + URLEncoder.encode(feed.userId, "UTF-8"));
                parms.append("&type=" + URLEncoder.encode("" + (feed.type == null ? "" : feed.type.label), "UTF-8"));
                parms.append("&content=" + URLEncoder.encode(content, "UTF-8"));
                parms.append("&pid=" + URLEncoder.encode(replyId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            try {
                JSONObject json = new JSONObject(s);
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (null != data) {
                        setResultObject(data.optString("comment_id"));
                    }
                    return 1;
                } else if (status == 400) {
                    return 4;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }

    /**
     * Deletes the comment commentId of a feed; status 400 gives 4.
     */
    public static class DeleteCommentMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String feedId;
        private String commentId;

        public DeleteCommentMsg(String feedId, String commentId, AsyncActionCallback callback) {
            super(true);
            this.feedId = feedId;
            this.commentId = commentId;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/comment/del";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
                parms.append("&comment_id=" + URLEncoder.encode(commentId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            try {
                int status = new JSONObject(s).optInt("status");
                if (status == 200) {
                    return 1;
                } else if (status == 400) {
                    return 4;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }
}
