package com.cmcm.user.account;

import android.content.DialogInterface;

/**
 * Any dismissal, including back or outside tap, runs the same action as the dialog button.
 */
final class EditAttribActivityClosure20 implements DialogInterface.OnDismissListener {
    final EditAttribActivity activity;

    EditAttribActivityClosure20(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditAttribActivity.access$5600(this.activity);
    }
}
