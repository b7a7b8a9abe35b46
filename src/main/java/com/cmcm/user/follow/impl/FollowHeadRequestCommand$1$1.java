package com.cmcm.user.follow.impl;

import com.cmcm.user.follow.bean.FollowData;

/**
 * Runs on the command's handler and hands the head data to the listener.
 */
final class FollowHeadRequestCommand$1$1 implements Runnable {

    final Object result;
    final int resultCode;
    final FollowHeadRequestCommand command;
    final FollowHeadRequestCommand$1 callback;

    FollowHeadRequestCommand$1$1(FollowHeadRequestCommand$1 callback, int resultCode, Object result) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.result = result;
        this.command = callback.command;
    }

    @Override
    public final void run() {
        FollowData data = this.command.createData(this.resultCode, this.result);
        if (this.callback.listener != null) {
            // The success flag is the callback's constant true; data.status holds the real
            // outcome.
            this.callback.listener.onResult(this.callback.success, data, false);
        }
    }
}
