/*
 * Runs the activity's alert-dialog clear whenever the finish dialog is dismissed, however it was
 * closed. This matches what the dialog's click listener does.
 */
package com.cmcm.user.account;

import android.content.DialogInterface;

final class EditAttribActivityFinishDialogDismissListener implements DialogInterface.OnDismissListener {
    final EditAttribActivity activity;

    EditAttribActivityFinishDialogDismissListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditAttribActivity.clearAlertDialog(this.activity);
    }
}
