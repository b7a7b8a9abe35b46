package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.follow.listener.RequestResultListener;

/**
 * Recommend-video request callback that moves the result onto the given handler.
 */
final class FollowLiveRecommendRequestCommand$1 implements AsyncActionCallback {

    final Handler handler;
    final boolean success;
    final RequestResultListener listener;
    final FollowLiveRecommendRequestCommand command;

    FollowLiveRecommendRequestCommand$1(FollowLiveRecommendRequestCommand command, Handler handler,
                                        RequestResultListener listener) {
        this.command = command;
        this.handler = handler;
        // Fixed to true, since success or failure is carried by the result code passed to
        // createData.
        this.success = true;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        // If no handler was given the result is dropped and the listener is never called.
        if (this.handler != null) {
            this.handler.post(new FollowLiveRecommendRequestCommand$1$1(this, resultCode, result));
        }
    }
}
