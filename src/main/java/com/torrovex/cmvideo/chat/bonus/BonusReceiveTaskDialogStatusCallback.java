package com.torrovex.cmvideo.chat.bonus;

import com.cm.common.common.AsyncActionCallback;

public final class BonusReceiveTaskDialogStatusCallback implements AsyncActionCallback {
    final BonusReceiveTaskDialog dialog;

    /**
     * The dialog is held for the callback's lifetime, so a late result can still reach a dialog
     * that has been dismissed.
     */
    public BonusReceiveTaskDialogStatusCallback(BonusReceiveTaskDialog bonusReceiveTaskDialog) {
        this.dialog = bonusReceiveTaskDialog;
    }

    @Override
    public final void onResult(int ret, Object message) {
        // Only a success code of 1 carrying a status result is acted on; any other code or payload
        // is dropped silently.
        if (ret == 1 && message != null && (message instanceof TaskBonusStatusMessage.Result)) {
            final TaskBonusStatusMessage.Result result = (TaskBonusStatusMessage.Result) message;
            // Hand the status result over on the dialog's handler thread
            this.dialog.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Runs on the dialog's handler thread rather than the thread that delivered
                    // the callback, since the result touches views.
                    BonusReceiveTaskDialogStatusCallback.this.dialog.bindTaskStatus(result);
                }
            });
        }
    }
}
