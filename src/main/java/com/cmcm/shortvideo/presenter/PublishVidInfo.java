/*
 * Upload record for a video that must also be published after the file upload, carrying title,
 * description, topic and tags. When the upload reports success, markTokenSucceeded starts timing
 * and sends a VidInfoMsg publish request. A FeedBO reply ends in markSucceeded, and anything else
 * ends in markError with PUBLISH_ERROR. Both outcomes compute the elapsed time, report it, notify
 * the listener and remove this video from the shared pendingFeeds map. GetFeedRunnable fetches a
 * feed by vid and reschedules itself after failures until retryCount2 runs out.
 */
package com.cmcm.shortvideo.presenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.FeedPresenterFeedByVidCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.shortvideo.model.ShortVidMsg;
import com.cmcm.util.TagMatcher;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishVidInfo extends VidInfo implements Parcelable {
    private static final String logTag = PublishVidInfo.class.getName();
    public String title = "";
    public String description = "";
    public String topic = "";
    /** Tag id sent with the publish request; no screen sets it yet, so it goes out empty. */
    public String tagId = "";
    public List<TagMatcher.Tag> tags;
    public List<TagMatcher.Tag> followTags;
    public boolean tagsEnabled;
    /**
     * Set when the publish request is sent; it stays 0 if none was, and markError uses that to
     * skip the elapsed-time update.
     */
    public long startTime2;
    public long finishTime;
    public long elapsedTime;

    /**
     * Remaining feed lookup retries, reset to 5 on each publish request and counted down by
     * GetFeedRunnable.
     */
    public int retryCount2 = 5;
    /**
     * Shared by all instances and keyed by vid; holds the retry runnable most recently scheduled
     * for each video.
     */
    static ConcurrentHashMap<String, GetFeedRunnable> pendingFeeds = new ConcurrentHashMap<String, GetFeedRunnable>();

    public PublishVidInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them after the VidInfo part; tagId and
     * retryCount2 are not parceled and come back at their initial values.
     */
    public PublishVidInfo(Parcel in) {
        super(in);
        this.title = in.readString();
        this.description = in.readString();
        this.topic = in.readString();
        this.tags = in.createTypedArrayList(TagMatcher.Tag.CREATOR);
        this.followTags = in.createTypedArrayList(TagMatcher.Tag.CREATOR);
        this.tagsEnabled = in.readByte() != 0;
        this.startTime2 = in.readLong();
        this.finishTime = in.readLong();
        this.elapsedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.topic);
        dest.writeTypedList(tags);
        dest.writeTypedList(followTags);
        dest.writeByte((byte) (this.tagsEnabled ? 1 : 0));
        dest.writeLong(this.startTime2);
        dest.writeLong(this.finishTime);
        dest.writeLong(this.elapsedTime);
    }

    public static final Parcelable.Creator<PublishVidInfo> CREATOR = new Parcelable.Creator<PublishVidInfo>() {
        @Override
        public PublishVidInfo createFromParcel(Parcel source) {
            return new PublishVidInfo(source);
        }

        @Override
        public PublishVidInfo[] newArray(int size) {
            return new PublishVidInfo[size];
        }
    };

    /**
     * Joins tag texts with commas and no spaces, so tags a and b give "a,b"; null or empty tags
     * give an empty string.
     */
    public final String joinTagNames() {
        if (tags == null || tags.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < tags.size(); i++) {
            sb.append(tags.get(i).text);
            if (i != tags.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();

    }

    public final String buildFollowTagJson() {
        if (followTags == null || followTags.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (TagMatcher.Tag tag : followTags) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", tag.extra);
                // Drops the first character of each tag's text; a tag whose put throws
                // JSONException is left out while the rest are still added.
                jsonObject.put("name", tag.text.substring(1));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new StringBuilder("followtag ").append(jsonArray.toString());
        return jsonArray.toString();
    }

    @Override
    protected final void markTokenSucceeded(String vid, String token) {
        super.markTokenSucceeded(vid, token);
        // Timing starts here, after the file upload, so elapsedTime covers only the time from the
        // publish request onward.
        startTime2 = System.currentTimeMillis();
        retryCount2 = 5;
        ShortVidMsg.VidInfoMsg msg = new ShortVidMsg.VidInfoMsg(uploadType, this, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    // onStart is signalled only once the publish reply succeeds, before its
                    // payload is checked.
                    onStart();

                    if (data != null && data instanceof FeedBO) {
                        // Tags are copied onto the returned feed only when tagsEnabled is true and
                        // at least one tag list is set; tagsEnabled also becomes the feed's isTop.
                        if ((followTags != null || tags != null) && tagsEnabled) {
                            FeedBO feedList = (FeedBO) data;
                            feedList.atTags = followTags;
                            feedList.hashTags = tags;
                            feedList.isTop = tagsEnabled;
                        }
                        markSucceeded((FeedBO) data);
                    } else {
                        markError(ErrorCode.PUBLISH_ERROR, ErrorCode.PUBLISH_ERROR.message);
                    }
                } else if (resultCode == 2) {
                    markError(ErrorCode.PUBLISH_ERROR, ErrorCode.PUBLISH_ERROR.message);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    @Override
    protected final void markFailed(int errorCode, String errorMessage) {
        super.markFailed(errorCode, errorMessage);
        markError(ErrorCode.UPLOAD_ERROR, errorMessage);
    }

    @Override
    protected final void onFailure(int percent, String uploadId) {
        if (!TextUtils.equals(uploadId, uploadIds[0])) {
            return;
        }
        onProgress(percent);
    }

    @Override
    protected final void markSucceeded(FeedBO boList) {
        super.markSucceeded(boList);
        finishTime = System.currentTimeMillis();
        elapsedTime = finishTime - startTime2;
        reportUpload(uploadType, 1, videoUrl, videoSize, videoDuration, elapsedTime, "");
        if (listener != null) {
            // The listener is kept, so each further markSucceeded or markError call notifies it
            // again.
            listener.onSuccess2(boList);
        }
        pendingFeeds.remove(videoUrl);
    }

    @Override
    protected final void markError(ErrorCode error, String errorMessage) {
        super.markError(error, errorMessage);
        // Without a start time, whatever elapsedTime already holds (0 unless set before) is
        // reported.
        if (startTime2 != 0) {
            finishTime = System.currentTimeMillis();
            elapsedTime = finishTime - startTime2;
        }
        reportUpload(uploadType, 2, videoUrl, videoSize, videoDuration, elapsedTime, errorMessage);
        if (listener != null) {
            listener.onError(error);
        }
        pendingFeeds.remove(videoUrl);
    }

    @Override
    protected final void onProgress(int percent) {
        if (listener != null) {
            listener.onProgress3(percent);
        }
    }

    @Override
    protected final void onStart() {
        if (listener != null) {
            listener.onStart();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looks up the published feed for one vid; success ends in markSucceeded, and failure
     * schedules a new lookup after 3 seconds while retries remain.
     */
    protected class GetFeedRunnable implements Runnable {
        private String vid = "";

        public GetFeedRunnable(String vid) {
            this.vid = vid;
        }

        @Override
        public void run() {
            FeedPresenter presenter = FeedPresenter.getInstance();
            AsyncActionCallback callback = new AsyncActionCallback() {
                @Override
                public final void onResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        if (data != null && data instanceof FeedBO) {
                            // A success reply that is not a FeedBO is ignored, leaving the record
                            // pending with no retry.
                            markSucceeded((FeedBO) data);
                        }
                    } else if (resultCode == 2) {
                        // With retryCount2 at 5 this allows five retries: failures at counts 5
                        // down to 1 each reschedule, and the sixth failure, at 0, ends in
                        // FEED_ERROR.
                        if (retryCount2 > 0) {
                            // retry the feed lookup after a delay
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    GetFeedRunnable runnable = new GetFeedRunnable(vid);
                                    // Replaces any earlier runnable stored for this vid.
                                    pendingFeeds.put(vid, runnable);
                                    MainThreadHandler.postDelayed(runnable, 3 * 1000);
                                }
                            });
                            // The count drops right away, before the posted runnable runs.
                            retryCount2--;
                            LogHelper.d("ShortVidInfo", " mRetryCount = " + retryCount2);
                        } else {
                            markError(ErrorCode.FEED_ERROR, ErrorCode.FEED_ERROR.message);
                        }
                    }
                }
            };
            FeedMessage.FeedByVidMsg msg = new FeedMessage.FeedByVidMsg(vid, new FeedPresenterFeedByVidCallback(presenter, callback));
            HttpManager.getInstance();
            HttpManager.send(msg);
        }
    }
}
