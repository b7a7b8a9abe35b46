/*
 * Loads pinned live-video recommendations, first trying a preloaded result under key "4" and
 * otherwise sending a QueryFollowRecommendVideoMessage. The reply reaches HandlerResultCallback,
 * which posts a ResultDeliveryTask to the caller's Handler. On the Handler's thread, createData
 * parses the JSON into one card per video inside a FollowData of type "8", and the listener
 * receives it.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.follow.message.QueryFollowRecommendVideoMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cm.common.common.AsyncActionCallback;

public class FollowLiveRecommendRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler,
                              RequestResultListener listener) {
        if (tryLoadPreloaded("4", handler, listener)) return;
        QueryFollowRecommendVideoMessage message = new QueryFollowRecommendVideoMessage(
                new HandlerResultCallback(this, handler, listener));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance().send(message);
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        data.type = "8";
        // Failure shows only as status 0, because the listener's success flag is always true.
        if (resultCode == 1 && result != null) {
            data.status = 1;
            try {
                // The result is expected to be a JSONObject whose "data" object holds "rid" and a
                // "video_info" array, and a missing "data" gives status 1 with no cards.
                JSONObject dataJson = ((JSONObject) result).optJSONObject("data");
                if (dataJson != null) {
                    // optString returns an empty string when "rid" is absent, so the videos are
                    // tagged with "".
                    String rid = dataJson.optString("rid");
                    JSONArray videoInfos = dataJson.optJSONArray("video_info");
                    if (videoInfos != null && videoInfos.length() > 0) {
                        for (int i = 0; i < videoInfos.length(); i++) {
                            // optJSONObject returns null for entries that are not objects, and
                            // entries for which fromJson gives null are skipped below.
                            VideoDataInfo video = VideoDataInfo.fromJson(videoInfos.optJSONObject(i));
                            if (video != null) {
                                // Each video gets the response's rid as its pageTag and is marked
                                // pinned.
                                video.pageTag = rid;
                                video.isPinned = true;

                                // Each video gets its own card, so three parsable entries produce
                                // three cards, each holding one video.
                                CardDataBO card = new CardDataBO();
                                card.index = 1;
                                card.type = 1;
                                card.videos.add(video);
                                data.cards.add(card);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On any parse exception status stays 1 and the cards built before the failure are
                // kept.
                e.printStackTrace();
            }
        } else {
            data.status = 0;
        }
        return data;
    }

    /**
     * Runs on the caller's Handler, turning the stored resultCode and result into FollowData and
     * passing it to a non-null listener.
     */
    static final class ResultDeliveryTask implements Runnable {

        final Object result;
        final int resultCode;
        final FollowLiveRecommendRequestCommand command;
        final HandlerResultCallback callback;

        ResultDeliveryTask(HandlerResultCallback callback, int resultCode,
                                              Object result) {
            this.callback = callback;
            this.resultCode = resultCode;
            this.result = result;
            this.command = callback.command;
        }

        @Override
        public final void run() {
            FollowData data = this.command.createData(this.resultCode, this.result);
            if (this.callback.listener != null) {
                this.callback.listener.onResult(this.callback.success, data, false);
            }
        }
    }

    static final class HandlerResultCallback implements AsyncActionCallback {

        final Handler handler;
        final boolean success;
        final RequestResultListener listener;
        final FollowLiveRecommendRequestCommand command;

        HandlerResultCallback(FollowLiveRecommendRequestCommand command, Handler handler,
                                            RequestResultListener listener) {
            this.command = command;
            this.handler = handler;
            this.success = true;
            // success is always true, so callers must check the status field to detect failure.
            this.listener = listener;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            // A null handler means the reply is dropped and the listener is never called.
            if (this.handler != null) {
                this.handler.post(new ResultDeliveryTask(this, resultCode, result));
            }
        }
    }
}
