package com.cmcm.user;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Passes a successful result to the handler as message 4. Failures are dropped.
 */
final class AnchorActSnsBindCallback implements AsyncActionCallback {
    final AnchorAct activity;

    AnchorActSnsBindCallback(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        if (n == 1) {
            Message.obtain(this.activity.handler, 4, o).sendToTarget();
        }
    }
}
