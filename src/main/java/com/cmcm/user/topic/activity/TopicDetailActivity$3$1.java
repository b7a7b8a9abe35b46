package com.cmcm.user.topic.activity;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.topic.dialog.TopicSubscribeSuccessDialog;
import com.live.royal.R;

/**
 * Runs on the main thread after a subscribe request completes. Status 1 means success, and any
 * other status leaves the state unchanged.
 */
final class TopicDetailActivity$3$1 implements Runnable {

    final TopicDetailActivity$3 parent;
    final int status;

    TopicDetailActivity$3$1(TopicDetailActivity$3 parent, int status) {
        this.parent = parent;
        this.status = status;
    }

    @Override
    public final void run() {
        if (!this.parent.activity.isFinishing() && !this.parent.activity
                .isDestroyed()) {
            this.parent.activity.hideLoading();
            if (status == 1) {
                // The local state is updated only after the server confirms the change.
                this.parent.activity.topicInfo.isFollow = this.parent.subscribe;
                if (this.parent.subscribe == 1) {
                    // The success dialog is shown only when none is open. The dismiss listener
                    // clears the reference, so it can appear again later.
                    if (this.parent.activity.subscribeSuccessDialog == null) {
                        this.parent.activity.subscribeSuccessDialog = new
                                TopicSubscribeSuccessDialog
                                (this.parent.activity);
                        this.parent.activity.subscribeSuccessDialog
                                .setOnDismissListener(new
                                        TopicDetailActivity$4(this
                                        .parent.activity));
                        this.parent.activity.subscribeSuccessDialog.show();
                    }
                } else {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(),
                            R.string.topic_subscribe_cancel, 0);
                }
            }
        }
    }
}
