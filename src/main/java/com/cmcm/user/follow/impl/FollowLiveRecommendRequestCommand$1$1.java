package com.cmcm.user.follow.impl;

import com.cmcm.user.follow.bean.FollowData;

/**
 * Runs on the command's handler, builds the recommendation section and delivers it.
 */
final class FollowLiveRecommendRequestCommand$1$1 implements Runnable {

    final Object result;
    final int resultCode;
    final FollowLiveRecommendRequestCommand command;
    final FollowLiveRecommendRequestCommand$1 callback;

    FollowLiveRecommendRequestCommand$1$1(FollowLiveRecommendRequestCommand$1 callback, int resultCode,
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
            // The success value is always true, set in the callback; consumers should read
            // data.status instead.
            this.callback.listener.onResult(this.callback.success, data, false);
        }
    }
}
