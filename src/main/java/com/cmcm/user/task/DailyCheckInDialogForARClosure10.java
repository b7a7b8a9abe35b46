package com.cmcm.user.task;

import android.content.DialogInterface;

/**
 * Runs when the result dialog is dismissed. It clears the dialog reference and then releases the
 * shared lock.
 */
final class DailyCheckInDialogForARClosure10 implements DialogInterface.OnDismissListener {

    final DailyCheckInDialogForAR dialog;

    DailyCheckInDialogForARClosure10(DailyCheckInDialogForAR dialog) {
        this.dialog = dialog;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        DailyCheckInDialogForAR.access$6600(this.dialog);
        this.dialog.releaseLock();
    }

}
