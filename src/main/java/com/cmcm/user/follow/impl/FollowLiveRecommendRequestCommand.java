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

/**
 * Loads recommended live videos, preferring preloaded data under key "4".
 */
public class FollowLiveRecommendRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler,
                              RequestResultListener listener) {
        if (tryLoadPreloaded("4", handler, listener)) return;
        QueryFollowRecommendVideoMessage message = new QueryFollowRecommendVideoMessage(
                new FollowLiveRecommendRequestCommand$1(this, handler, listener));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance().send(message);
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        // Tagged with type "8". Each parsed video becomes its own single-column card with index 1.
        data.type = "8";
        if (resultCode == 1 && result != null) {
            data.status = 1;
            try {
                // A missing "data" object or an empty "video_info" array gives status 1 with no
                // cards.
                JSONObject dataJson = ((JSONObject) result).optJSONObject("data");
                if (dataJson != null) {
                    String rid = dataJson.optString("rid");
                    JSONArray videoInfos = dataJson.optJSONArray("video_info");
                    if (videoInfos != null && videoInfos.length() > 0) {
                        for (int i = 0; i < videoInfos.length(); i++) {
                            VideoDataInfo video = VideoDataInfo.fromJson(videoInfos.optJSONObject(i));
                            if (video != null) {
                                // Every video takes the response's rid as its page tag, and an
                                // empty string when rid is absent.
                                video.pageTag = rid;
                                video.isPinned = true;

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
                e.printStackTrace();
            }
        } else {
            data.status = 0;
        }
        return data;
    }
}
