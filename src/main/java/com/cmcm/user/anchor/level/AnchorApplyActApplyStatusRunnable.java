package com.cmcm.user.anchor.level;

import com.live.royal.R;

final class AnchorApplyActApplyStatusRunnable implements Runnable {
    final AnchorApplyActApplyStatusCallback owner;
    final Object data;
    final int status;

    AnchorApplyActApplyStatusRunnable(AnchorApplyActApplyStatusCallback owner, int status, Object data) {
        this.owner = owner;
        this.status = status;
        this.data = data;
    }

    @Override
    public final void run() {
        // Results that arrive after the activity is finishing are dropped.
        if (!this.owner.activity.isFinishing()) {
            switch (this.status) {
                // Status 1 is success and 2 is failure; other statuses neither hide the loading
                // state nor show anything.
                case 1:
                    this.owner.activity.hideLoading();
                    // A successful status without a Result payload hides the loading state and
                    // shows nothing.
                    if (this.data != null && (this.data instanceof ApplyStatusMsg.Result)) {
                        ApplyStatusMsg.Result data = (ApplyStatusMsg.Result) this.data;
                        AnchorApplyAct.showApplyStatus(this.owner.activity, this.owner.activity.from, data);
                        return;
                    }
                    return;
                case 2:
                    this.owner.activity.hideLoading();
                    AnchorApplyAct.showToastRes(R.string.server_data_exception);
                    break;
            }
        }
    }
}
