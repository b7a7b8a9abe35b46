/*
 * Receives a friend-search result, calls trackSearch(1), then hands the result to FollowFra's
 * handler as a message with what 1, the result code in arg1 and the payload in obj.
 */
package com.cmcm.user.fra;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

final class FollowFraSearchFriendCallback implements AsyncActionCallback {
    final FollowFra followFra;

    FollowFraSearchFriendCallback(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void onResult(int result, Object msg) {
        this.followFra.trackSearch(1);
        Message message = this.followFra.handler.obtainMessage();
        message.what = 1;
        message.arg1 = result;
        message.obj = msg;
        // Going through the handler runs the result handling on the handler's thread rather than
        // on whichever thread delivered the callback.
        this.followFra.handler.sendMessage(message);
    }
}
