package com.cmcm.user.follow.impl;

import com.cmcm.user.follow.bean.FollowData;

/**
 * Runs on the command's handler and turns the raw feed response into FollowData for the listener.
 */
final class FollowFeedRequestCommand$1$1 implements Runnable {

    final Object result;
    final int resultCode;
    final FollowFeedRequestCommand command;
    final FollowFeedRequestCommand$1 callback;

    FollowFeedRequestCommand$1$1(FollowFeedRequestCommand$1 callback, int resultCode, Object result) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.result = result;
        this.command = callback.command;
    }

    @Override
    public final void run() {
        FollowData data = this.command.createData(this.resultCode, this.result);
        if (this.callback.listener != null) {
            // Passes the callback's fixed true flag; the real outcome is in data.status.
            this.callback.listener.onResult(this.callback.success, data, false);
        }
    }
}
