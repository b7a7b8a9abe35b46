package com.cmcm.dynamic.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.dynamic.presenter.bo.FeedNoticeBo;
import com.cmcm.dynamic.presenter.bo.NoticeGiftBo;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moment notice requests: the unread counters of the moment entry, and one page of the comment,
 * like or short video gift notices.
 */
public class DynamicNoticeMessage {

    /**
     * Fetches the moment entry's counters; the result is a MomentEntryMsgBO.
     */
    public static class DynamicNoticeMsg2 extends SessionManager.BaseSessionHttpMsg2 {

        public DynamicNoticeMsg2(AsyncActionCallback callback) {
            super(true);
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/notice/getcount";
        }

        @Override
        public String getPostTextParam() {
            return "";
        }

        @Override
        public int onRawResultContent(String s) {
            try {
                JSONObject json = new JSONObject(s);
                if (json.optInt("status") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (null != data) {
                        MomentEntryMsgBO entry = new MomentEntryMsgBO();
                        entry.likeCount = data.optLong("like_count");
                        entry.commentCount = data.optLong("comment_count");
                        entry.shareCount = data.optLong("share_count");
                        entry.viewCount = data.optLong("view_count");
                        entry.newLikeCount = data.optLong("new_like_count");
                        entry.newCommentCount = data.optLong("new_comment_count");
                        entry.newShareCount = data.optLong("new_share_count");
                        entry.newViewCount = data.optLong("new_view_count");
                        setResultObject(entry);
                    }
                    return 1;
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
     * Fetches page cursor of the notices of feedType ("comment", "like" or "short_video_gift");
     * the result is a NoticePresenter.NoticeResult, gift notices in gifts and the others in
     * notices.
     */
    public static class FeedNoticeListMessage2 extends SessionManager.BaseSessionHttpMsg2 {
        private String feedType;
        private int cursor;

        public FeedNoticeListMessage2(String feedType, int cursor, AsyncActionCallback callback) {
            super(true);
            this.feedType = feedType;
            this.cursor = cursor;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/notice/getlist";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder parms = new StringBuilder();
            try {
                parms.append("&type=" + URLEncoder.encode(feedType, "UTF-8"));
                parms.append("&page=" + URLEncoder.encode("" + cursor, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return parms.toString().trim();
        }

        @Override
        public int onRawResultContent(String s) {
            NoticePresenter.NoticeResult result = new NoticePresenter.NoticeResult();
            result.notices = new ArrayList<>();
            result.gifts = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(s);
                result.code = json.optInt("status");
                if (result.code == 200) {
                    JSONObject data = json.optJSONObject("data");
                    JSONArray array = null == data ? null : data.optJSONArray("list");
                    if (null != array) {
                        boolean gift = "short_video_gift".equals(feedType);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (null == item) {
                                continue;
                            }
                            if (gift) {
                                result.gifts.add(NoticeGiftBo.fromJson(item));
                            } else {
                                result.notices.add(FeedNoticeBo.fromJson(item));
                            }
                        }
                    }
                    setResultObject(result);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setResultObject(result);
            return 2;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }
}
