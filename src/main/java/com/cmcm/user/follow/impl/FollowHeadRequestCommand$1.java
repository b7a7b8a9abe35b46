package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.follow.listener.RequestResultListener;

/**
 * Head request callback that moves the response onto the given handler.
 */
final class FollowHeadRequestCommand$1 implements AsyncActionCallback {

    final Handler handler;
    final boolean success;
    final RequestResultListener listener;
    final FollowHeadRequestCommand command;

    FollowHeadRequestCommand$1(FollowHeadRequestCommand command, Handler handler, RequestResultListener listener) {
        this.command = command;
        this.handler = handler;
        // Always true; failure is shown only by status 0 in the built data.
        this.success = true;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        // With a null handler the response is discarded and the listener never hears back.
        if (this.handler != null) {
            this.handler.post(new FollowHeadRequestCommand$1$1(this, resultCode, result));
        }
    }
}
