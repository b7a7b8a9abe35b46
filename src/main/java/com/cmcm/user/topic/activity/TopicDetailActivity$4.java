package com.cmcm.user.topic.activity;

import android.content.DialogInterface;

/**
 * Clears the dialog reference so the next successful subscribe shows a new dialog.
 */
final class TopicDetailActivity$4 implements DialogInterface.OnDismissListener {

    final TopicDetailActivity activity;

    TopicDetailActivity$4(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.subscribeSuccessDialog = null;
    }
}
