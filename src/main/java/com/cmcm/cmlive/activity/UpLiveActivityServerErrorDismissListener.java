package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

final class UpLiveActivityServerErrorDismissListener implements DialogInterface.OnDismissListener {
    final UpLiveActivity activity;

    UpLiveActivityServerErrorDismissListener(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs the activity's own cleanup step first, then finishes once the dialog is dismissed.
        UpLiveActivity.clearServerErrorDialog(this.activity);
        this.activity.finish();
    }
}
