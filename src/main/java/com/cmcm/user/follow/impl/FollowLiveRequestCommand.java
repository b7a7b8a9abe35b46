/*
 * Builds the follow-tab live feed. execute either hands off to a preloaded result or sends a
 * follow-video query over HTTP. When the reply arrives, a task is posted to the given handler;
 * that task turns the reply into a FollowData through createData and passes it to the listener, so
 * both the parsing and the listener call run on the handler.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.message.QueryFollowVideoMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowLiveRequestCommand extends BaseRequestCommand {
    /**
     * Returns early when tryLoadPreloaded reports success for key "2". Otherwise the query asks
     * for 30 items, using the config version stored under "10"; that version is set to 1 just
     * before it is read back.
     */
    @Override
    public final void execute(final String sessionTag, Handler uithreadHandler, final RequestResultListener listener) {
        final Handler handler = uithreadHandler;
        final RequestResultListener requestResultListener = listener;
        HomePageDataMgr.getInstance().setConfigVersion("10", 1);
        if (tryLoadPreloaded("2", handler, requestResultListener)) {
            return;
        }
        QueryFollowVideoMessage queryFollowVideoMessage = new QueryFollowVideoMessage(
                HomePageDataMgr.getInstance().getConfigVersion("10"),
                30,
                new AsyncActionCallback() {

                    @Override
                    public void onResult(int errorCode, final Object responseValue) {
                        final int s = errorCode;
                        // With no handler the reply is dropped and the listener is never called.
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    FollowData data = createData(s, responseValue);
                                    if (requestResultListener != null) {
                                        requestResultListener.onResult(true, data, false);
                                    }
                                }
                            });
                        }
                    }
                });
        queryFollowVideoMessage.setSessionTag(sessionTag);
        HttpManager.getInstance();
        HttpManager.send(queryFollowVideoMessage);

    }


    /**
     * Success needs error code 1 and a non-null response. Anything else yields type "1" with
     * status 0 and no cards.
     */
    @Override
    public final FollowData createData(int error, Object responseValue) {
        FollowData data = new FollowData();
        data.type = "1";
        if (error == 1 && responseValue != null) {
            data.status = 1;
            try {
                JSONObject json = (JSONObject) responseValue;
                // A missing or non-object "data" throws here, and the catch below then returns
                // status 1 with no cards.
                JSONObject dataValue = (JSONObject) json.get("data");
                String rid = dataValue.optString("rid");
                String nextPage = dataValue.optString("next_page");
                if (nextPage != null) {
                    // optString gives "" for a missing key, so only the literal "0" ends paging:
                    // "0" gives hasMore false, while "2" or an absent key gives true.
                    data.hasMore = !TextUtils.equals("0", dataValue.optString("next_page"));
                } else {
                    data.hasMore = false;
                }
                JSONArray videoInfo = dataValue.optJSONArray("video_info");
                if (videoInfo != null && videoInfo.length() > 0) {
                    // Duplicates are removed before parsing, so each remaining video becomes its
                    // own card.
                    videoInfo = VideoListDownloadWrapper.dedupeVideos(videoInfo);
                    for (int i = 0; i < videoInfo.length(); i++) {
                        JSONObject videoJsonObject = videoInfo.getJSONObject(i);
                        VideoDataInfo info = VideoDataInfo.fromJson(videoJsonObject);
                        // Entries that fromJson cannot turn into a VideoDataInfo are skipped. Each
                        // kept one is tagged with the page's rid and wrapped in a single-video
                        // card with index 1.
                        if (info != null) {
                            info.pageTag = rid;
                            CardDataBO bo = new CardDataBO();
                            bo.index = 1;
                            bo.videos.add(info);
                            data.cards.add(bo);
                            if (nextPage == null) {
                                data.hasMore = true;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An exception partway through the loop keeps status 1 and the cards already
                // added, so a reply whose third video fails to parse returns the first two.
                e.printStackTrace();
            }

        } else {
            data.status = 0;
        }
        return data;
    }

}
