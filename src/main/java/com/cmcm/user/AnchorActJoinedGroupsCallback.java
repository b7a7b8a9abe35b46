package com.cmcm.user;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the async result to the activity handler as message 7, with arg1 holding the result
 * code and obj holding the payload.
 */
final class AnchorActJoinedGroupsCallback implements AsyncActionCallback {
    final AnchorAct activity;

    AnchorActJoinedGroupsCallback(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        final Message obtain = Message.obtain();
        obtain.what = 7;
        obtain.obj = o;
        obtain.arg1 = n;
        this.activity.handler.sendMessage(obtain);
    }
}
