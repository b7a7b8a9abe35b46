package com.cmcm.user.anchor.level;

import com.cm.common.common.AsyncActionCallback;
import com.live.royal.R;

/**
 * Status 1 is success and 2 is failure, matching what AnchorApplyMsg.onRawResultContent returns;
 * any other status leaves the loading indicator showing.
 */
final class AnchorApplyActSubmitCallback implements AsyncActionCallback {
    final AnchorApplyAct activity;

    AnchorApplyActSubmitCallback(AnchorApplyAct anchorApplyAct) {
        this.activity = anchorApplyAct;
    }

    @Override
    public final void onResult(final int status, final Object data) {
        // The result is moved to the main thread before hiding loading or showing toasts.
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                int i = status;
                if (i == 1) {
                    AnchorApplyActSubmitCallback.this.activity.hideLoading();
                    // A success with no parsed data object hides the loading but takes no further
                    // action.
                    if (data != null && (data instanceof AnchorApplyMsg.Result)) {
                        AnchorApplyAct.handleApplyResult(AnchorApplyActSubmitCallback.this.activity, AnchorApplyActSubmitCallback.this.activity.from, (AnchorApplyMsg.Result) data);
                    }
                } else if (i == 2) {
                    AnchorApplyActSubmitCallback.this.activity.hideLoading();
                    AnchorApplyAct.showToastRes(R.string.server_data_exception);
                }
            }
        });
    }
}
