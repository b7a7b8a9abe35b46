/*
 * Loads the follow feed, first trying a preloaded result under key "3" and otherwise asking
 * FeedPresenter for it. The answer comes back to HandlerResultCallback, which posts a
 * ResultDeliveryTask to the caller's Handler. On the Handler's thread, createData turns each feed
 * item into a card of a FollowData of type "5", which is passed to the listener.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;

import java.util.List;
import com.cm.common.common.AsyncActionCallback;

public class FollowFeedRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler,
                              RequestResultListener listener) {
        if (tryLoadPreloaded("3", handler, listener)) return;

        FeedPresenter.getInstance().loadFollowFeed(1, sessionTag,
                new HandlerResultCallback(this, handler, listener));
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        data.type = "5";
        // Failure is reported only through status 0, since the listener's success flag is always
        // true here.
        if (resultCode == 1 && result != null) {
            data.status = 1;
            try {
                //convert to card list
                List<FeedBO> feeds = ((FeedMessage.Result) result).feeds;
                if (feeds != null && !feeds.isEmpty()) {
                    for (int i = 0; i < feeds.size(); i++) {
                        FeedBO feed = feeds.get(i);
                        // Null feed entries are skipped, so the card count can be less than the
                        // feed count.
                        if (feed != null) {
                            CardDataBO card = new CardDataBO();
                            // The feed type picks the card index: image 1003, video 1004, replay
                            // 3, short video 4, and for any other type the index is left as
                            // CardDataBO sets it.
                            if (feed.type == FeedBO.FeedType.INS_IMAGE) {
                                card.index = 1003;
                            } else if (feed.type == FeedBO.FeedType.INS_VIDEO) {
                                card.index = 1004;
                            } else if (feed.type == FeedBO.FeedType.REPLAY) {
                                card.index = 3;
                            } else if (feed.type == FeedBO.FeedType.SHORT_VIDEO) {
                                card.index = 4;
                            }
                            card.data = feed;
                            data.cards.add(card);
                        }
                    }
                }
            } catch (Exception e) {
                // If the cast or the loop throws, status stays 1 and any cards added before the
                // exception are kept.
                e.printStackTrace();
            }
        } else {
            data.status = 0;
        }
        return data;
    }

    /**
     * Runs on the thread of the Handler passed to execute, so both createData and the listener
     * call happen there.
     */
    static final class ResultDeliveryTask implements Runnable {

        final Object result;
        final int resultCode;
        final FollowFeedRequestCommand command;
        final HandlerResultCallback callback;

        ResultDeliveryTask(HandlerResultCallback callback, int resultCode, Object result) {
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
        final FollowFeedRequestCommand command;

        HandlerResultCallback(FollowFeedRequestCommand command, Handler handler, RequestResultListener listener) {
            this.command = command;
            this.handler = handler;
            // Fixed to true, so the listener's success argument never reflects resultCode.
            this.success = true;
            this.listener = listener;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            // Without a handler nothing is posted and the listener never hears back.
            if (this.handler != null) {
                this.handler.post(new ResultDeliveryTask(this, resultCode, result));
            }
        }
    }
}
