/*
 * When the birthday picker dialog is dismissed for any reason, passes the owning
 * EditAttribActivity to clearBirthdayPicker so the activity drops its picker.
 */
package com.cmcm.user.account;

import android.content.DialogInterface;

final class EditAttribActivityBirthdayPickerDismissListener implements DialogInterface.OnDismissListener {
    final EditAttribActivity activity;

    EditAttribActivityBirthdayPickerDismissListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditAttribActivity.clearBirthdayPicker(activity);
    }
}
