package com.cmcm.user.account;

import android.content.DialogInterface;

/**
 * Forwards a dialog dismissal to the activity.
 */
final class EditAttribActivityClosure7 implements DialogInterface.OnDismissListener {
    final EditAttribActivity activity;

    EditAttribActivityClosure7(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EditAttribActivity.access$7300(activity);
    }
}
