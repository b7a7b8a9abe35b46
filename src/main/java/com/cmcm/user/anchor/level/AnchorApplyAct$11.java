package com.cmcm.user.anchor.level;

import com.cm.common.common.AsyncActionCallback;

final class AnchorApplyAct$11 implements AsyncActionCallback {
    final AnchorApplyAct activity;

    AnchorApplyAct$11(AnchorApplyAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object result) {
        // The callback may arrive off the main thread, so handling is posted to mainHandler before
        // the views are touched.
        this.activity.mainHandler.post(new AnchorApplyAct$11$1(this, code, result));
    }
}
