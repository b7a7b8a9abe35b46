/*
 * Groups four form-POST requests for short videos: two versions of an upload-token request,
 * publishing a video's details, and paging background music or audio. Each builds a URL-encoded
 * body in getPostTextParam and returns null from getGetTextParam. In onRawResultContent, each maps
 * a status-200 JSON reply to a TokenBO, a TokenBO array, a FeedBO or a list of BgmBO, stored with
 * setResultObject. They return 1 for success and 2 for failure, and unlike the gift messages, a
 * failure stores no result object.
 */
package com.cmcm.shortvideo.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.TokenBO;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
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
 * 小视频相关的业务定义
 */
public class ShortVidMsg {

    /**
     * 获取上传token
     */
    public static final class GetTokenMsg extends SessionManager.BaseSessionHttpMsg2 {
        private int type;
        private String fileType;
        private String vid;

        /**
         * This constructor registers no callback and does not call build().
         */
        protected GetTokenMsg() {
            super(false);
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/video/getToken";
        }

        @Override
        public final String getPostTextParam() {
            // Builds a form-encoded body; for example type 2, fileType "mp4" and an empty vid give
            // "type=2&filetype=mp4".
            StringBuilder builder = new StringBuilder();

            try {
                // #1类型
                builder.append("type=");
                builder.append((URLEncoder.encode("" + type, "UTF-8")));
                // #2文件类型
                builder.append("&filetype=");
                // Concatenating with "" turns a null fileType into the text "null" instead of
                // throwing.
                builder.append((URLEncoder.encode("" + fileType, "UTF-8")));

                if (!TextUtils.isEmpty(vid)) {
                    // #3vid
                    builder.append("&vid=");
                    // TextUtils.isEmpty is also true for null, so vid reaches encode only when it
                    // is non-null and non-empty.
                    builder.append((URLEncoder.encode(vid, "UTF-8")));
                }


            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this empty-body branch
                // should not occur in practice.
                e.printStackTrace();

                return "";
            }

            return builder.toString().trim();
        }

        @Override
        public final int onRawResultContent(String content) {
            try {
                JSONObject json = new JSONObject(content);
                // optInt gives 0 for a missing or non-numeric status, which counts as failure.
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    // A 200 reply without data still returns 1 but stores no TokenBO, so a success
                    // can come with no result object.
                    if (data != null) {
                        TokenBO bo = new TokenBO();
                        bo.token = data.optString("token");
                        bo.vid = data.optString("vid");

                        setResultObject(bo);
                    }
                    return 1;
                }
            } catch (JSONException e) {
                // Malformed JSON falls through to 2.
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
     * 获取上传token v2
     */
    public static final class GetTokenV2Msg extends SessionManager.BaseSessionHttpMsg2 {
        private int service; // 上传服务
        private int type;
        /**
         * These "" initializers are replaced by the constructor arguments, which may be null.
         */
        private String fileType = ""; // 文件类型
        private String vid = "";

        public GetTokenV2Msg(int service, int type, String fileType, String vid,
                             AsyncActionCallback cb) {
            // Unlike GetTokenMsg, this constructor stores every field, registers the callback and
            // calls build().
            super(true);
            this.service = service;
            this.type = type;
            this.fileType = fileType;
            this.vid = vid;
            setCallback(cb);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/video/getTokenV2";
        }

        @Override
        public final String getPostTextParam() {
            // For example service 1, type 2, fileType "mp4" and vid "abc" give
            // "service=1&type=2&filetype=mp4&vid=abc"; with an empty vid the last pair is left
            // off.
            StringBuilder builder = new StringBuilder();

            try {
                // #1类型
                builder.append("service=");
                builder.append((URLEncoder.encode("" + service, "UTF-8")));
                builder.append("&type=");
                builder.append((URLEncoder.encode("" + type, "UTF-8")));
                // #2文件类型
                builder.append("&filetype=");
                builder.append((URLEncoder.encode("" + fileType, "UTF-8")));

                if (!TextUtils.isEmpty(vid)) {
                    // #3vid
                    builder.append("&vid=");
                    builder.append((URLEncoder.encode("" + vid, "UTF-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return builder.toString().trim();
        }

        @Override
        public final int onRawResultContent(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // Slot 0 holds the image token and slot 1 the video token. A slot stays
                        // null when the reply lacks that object, and each filled TokenBO gets its
                        // type set to "image" or "video" to match.
                        TokenBO[] tokenBO = new TokenBO[2];

                        JSONObject image = data.optJSONObject("image");
                        if (image != null) {
                            TokenBO bo = new TokenBO();
                            bo.token = image.optString("token");
                            bo.vid = image.optString("vid");
                            bo.url = image.optString("url");
                            bo.type = "image";
                            tokenBO[0] = bo;
                        }

                        JSONObject video = data.optJSONObject("video");
                        if (video != null) {
                            TokenBO bo = new TokenBO();
                            bo.token = video.optString("token");
                            bo.vid = video.optString("vid");
                            bo.url = video.optString("url");
                            bo.type = "video";
                            tokenBO[1] = bo;
                        }
                        // The array is stored even when both slots are null. Only a missing data
                        // object leaves the result unset, and that case still returns 1.
                        setResultObject(tokenBO);
                    }
                    return 1;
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
     * 提交视频
     */
    public static final class VidInfoMsg extends SessionManager.BaseSessionHttpMsg2 {
        private int type;
        /**
         * publishInfo must be non-null by the time the body is built, since getPostTextParam reads
         * it without a check.
         */
        private PublishVidInfo publishInfo = null;

        public VidInfoMsg(int type, PublishVidInfo publishInfo, AsyncActionCallback cb) {
            super(true);
            this.type = type;
            this.publishInfo = publishInfo;
            setCallback(cb);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/video/publishV2";
        }

        @Override
        public final String getPostTextParam() {
            StringBuilder builder = new StringBuilder();
            // A duration of 0 or less is sent as 1; for example 0 becomes "1" and 15 stays "15".
            int duration = publishInfo.duration > 0 ? publishInfo.duration : 1;
            try {
                // #1类型
                builder.append("type=");
                builder.append((URLEncoder.encode("" + type, "UTF-8")));
                builder.append("&title=");
                // title and tagId go straight to URLEncoder.encode, which throws
                // NullPointerException on null, so both must be set. The fields below that go
                // through "" + send "null" instead.
                builder.append((URLEncoder.encode(publishInfo.title, "UTF-8")));
                // #2tagid
                builder.append("&tag_id=");
                builder.append((URLEncoder.encode(publishInfo.tagId, "UTF-8")));
                // #3tag name
                builder.append("&tag_name=");
                // The tag names and the mentioned users are each sent as one encoded value:
                // whatever joinTagNames and buildFollowTagJson return.
                builder.append((URLEncoder.encode(publishInfo.joinTagNames(), "UTF-8")));
                // #4at userid
                builder.append("&at_user=");
                builder.append((URLEncoder.encode(publishInfo.buildFollowTagJson(), "UTF-8")));
                // #5vid
                builder.append("&vid=");
                builder.append((URLEncoder.encode("" + publishInfo.vid, "UTF-8")));
                // #6VIDEO url
                builder.append("&video_url=");
                builder.append((URLEncoder.encode("" + publishInfo.videoUrl,
                        "UTF-8")));
                // #7image url
                builder.append("&image_url=");
                builder.append((URLEncoder.encode("" + publishInfo.imageUrl,
                        "UTF-8")));
                // #8content length
                builder.append("&filesize=");
                builder.append((URLEncoder.encode("" + publishInfo.videoSize,
                        "UTF-8")));
                // #9width
                builder.append("&width=");
                builder.append((URLEncoder.encode("" + publishInfo.width,
                        "UTF-8")));
                // #10height
                builder.append("&height=");
                builder.append((URLEncoder.encode("" + publishInfo.height,
                        "UTF-8")));
                // #11duration
                builder.append("&duration=");
                builder.append((URLEncoder.encode(String.valueOf(duration),
                        "UTF-8")));
                // #12start
                builder.append("&cut_time=");
                // cut_time is filled from publishInfo.topic.
                builder.append((URLEncoder.encode("" + publishInfo.topic,
                        "UTF-8")));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return builder.toString().trim();
        }

        @Override
        public final int onRawResultContent(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.optInt("status");
                // Any status other than 200 fails at once, before data is looked at.
                if (status != 200) {
                    return 2;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // On success the reply becomes a short-video FeedBO holding feed_id, url and
                    // video_source, each an empty string when absent.
                    FeedBO feed = new FeedBO();
                    feed.type = FeedBO.FeedType.SHORT_VIDEO;
                    feed.feedId = data.optString("feed_id");
                    feed.videoUrl = data.optString("url");
                    feed.videoSource = data.optString("video_source");
                    setResultObject(feed);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is reached on malformed JSON or on a 200 reply without data, so unlike the
            // token messages a missing data object counts as failure.
            return 2;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }


    /**
     * 获取配乐列表
     */
    public static final class BgmMsg extends SessionManager.BaseSessionHttpMsg2 {
        private int page = 1;
        /**
         * pageSize is fixed at 10; the constructor sets it again to the same value.
         */
        private int pageSize = 10;
        private int type = 0;//type, 0:bgm, 其它:audio

        public BgmMsg(int type, int page, AsyncActionCallback cb) {
            super(true);
            this.page = page;
            this.pageSize = 10;
            this.type = type;
            setCallback(cb);
            build();
        }

        @Override
        public final String getBaseUrl() {
            String url;
            // Only type 0 selects /video/bgm; type 1 and every other value select /video/audio, so
            // type 2 also fetches audio.
            if (this.type == 0) {
                url = ServerAddressUtils.getApiBaseUrl() + "/video/bgm";
            } else if (this.type == 1) {
                url = ServerAddressUtils.getApiBaseUrl() + "/video/audio";
            } else {
                url = ServerAddressUtils.getApiBaseUrl() + "/video/audio";
            }
            return url;
        }

        @Override
        public final String getPostTextParam() {
            // For example page 2 gives the body "page=2&pagesize=10".
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("page=");
                builder.append((URLEncoder.encode("" + page, "UTF-8")));
                builder.append("&pagesize=");
                builder.append((URLEncoder.encode("" + pageSize, "UTF-8")));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

                return "";
            }

            return builder.toString().trim();
        }

        @Override
        public final int onRawResultContent(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray array = data.optJSONArray("list");
                        List<BgmBO> list = new ArrayList<>();
                        // A missing or empty list still succeeds, with an empty list as the
                        // result.
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    BgmBO bgmBO = new BgmBO();
                                    // The fields do not take same-named keys: sortOrder reads
                                    // index, artist reads voice, duration reads author, filePath
                                    // reads image, key reads link and localPath reads length.
                                    bgmBO.sortOrder = obj.optInt("index");
                                    bgmBO.name = obj.optString("name");
                                    bgmBO.artist = obj.optString("voice");
                                    bgmBO.duration = obj.optString("author");
                                    bgmBO.filePath = obj.optString("image");
                                    bgmBO.key = obj.optString("link");
                                    bgmBO.localPath = obj.optString("length");
                                    list.add(bgmBO);

                                }
                            }
                        }
                        // sCounter (has next) is a static field on BgmBO, so each reply overwrites one shared
                        // value for every list, bgm and audio alike.
                        BgmBO.sCounter = data.optInt("hasnext");
                        // The stored result is a List of BgmBO, possibly empty.
                        setResultObject(list);
                        return 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-200 status, a missing data object or malformed JSON all end here, with no
            // result object stored.
            return 2;
        }


        @Override
        public final Map<String, String> getGetTextParam() {
            return null;
        }
    }

}
