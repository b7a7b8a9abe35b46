package com.cmcm.user.anchor.level;

import com.cm.common.common.AsyncActionCallback;

final class AnchorApplyActApplyStatusCallback implements AsyncActionCallback {
    final AnchorApplyAct activity;

    AnchorApplyActApplyStatusCallback(AnchorApplyAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object result) {
        // The callback may arrive off the main thread, so handling is posted to mainHandler before
        // the views are touched.
        this.activity.mainHandler.post(new AnchorApplyActApplyStatusRunnable(this, code, result));
    }
}
