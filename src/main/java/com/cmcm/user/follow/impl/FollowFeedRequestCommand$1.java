package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.follow.listener.RequestResultListener;

/**
 * Feed load callback that moves the result onto the given handler.
 */
final class FollowFeedRequestCommand$1 implements AsyncActionCallback {

    final Handler handler;
    final boolean success;
    final RequestResultListener listener;
    final FollowFeedRequestCommand command;

    FollowFeedRequestCommand$1(FollowFeedRequestCommand command, Handler handler, RequestResultListener listener) {
        this.command = command;
        this.handler = handler;
        // Always true, so listeners must check the status of the data for failure.
        this.success = true;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        // With no handler the result is dropped silently.
        if (this.handler != null) {
            this.handler.post(new FollowFeedRequestCommand$1$1(this, resultCode, result));
        }
    }
}
