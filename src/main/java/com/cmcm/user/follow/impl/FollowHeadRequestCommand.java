/*
 * Loads the short-video header of the follow page, first trying a preloaded result under key "1"
 * and otherwise sending a FollowShortVideoHeadMessage. The reply reaches HandlerResultCallback,
 * which posts a ResultDeliveryTask to the caller's Handler. On the Handler's thread, createData
 * wraps the whole result in one card of a FollowData of type "0" and passes it to the listener.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.FollowShortVideoHeadMessage;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cm.common.common.AsyncActionCallback;

public class FollowHeadRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler, final RequestResultListener listener) {
        // lastPageId is reset before the preload check, so it is "0" on both paths, and the
        // message built below reads that same "0" back.
        HomePageDataMgr.getInstance().lastPageId = "0";
        if (tryLoadPreloaded("1", handler, listener)) return;
        // The page id is read from HomePageDataMgr right after the reset above, and the tag
        // argument is passed through unchanged.
        FollowShortVideoHeadMessage message = new FollowShortVideoHeadMessage("8", HomePageDataMgr.getInstance().lastPageId,
                new HandlerResultCallback(this, handler, listener));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance().send(message);
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        data.type = "0";
        // A resultCode other than 1 or a null result leaves cards empty with status 0.
        if (resultCode != 1 || result == null) {
            data.status = 0;
        } else {
            FeedMessage.Result resultFeeds = (FeedMessage.Result) result;
            CardDataBO cardDataBO = new CardDataBO();
            // The entire FeedMessage.Result goes into a single card with index 1031, so on success
            // cards always holds exactly one entry.
            cardDataBO.index = 1031;
            cardDataBO.data = resultFeeds;
            data.status = 1;
            data.cards.add(cardDataBO);
        }
        return data;
    }

    /**
     * Executed on the Handler's thread, it builds the data and then calls the listener, whose
     * success argument is always true.
     */
    static final class ResultDeliveryTask implements Runnable {

        final Object result;
        final int resultCode;
        final FollowHeadRequestCommand command;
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

    /**
     * Holds the command, handler and listener until the network reply arrives, and does nothing if
     * the handler is null.
     */
    static final class HandlerResultCallback implements AsyncActionCallback {

        final Handler handler;
        final boolean success;
        final RequestResultListener listener;
        final FollowHeadRequestCommand command;

        HandlerResultCallback(FollowHeadRequestCommand command, Handler handler, RequestResultListener listener) {
            this.command = command;
            this.handler = handler;
            this.success = true;
            this.listener = listener;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            if (this.handler != null) {
                this.handler.post(new ResultDeliveryTask(this, resultCode, result));
            }
        }
    }
}
