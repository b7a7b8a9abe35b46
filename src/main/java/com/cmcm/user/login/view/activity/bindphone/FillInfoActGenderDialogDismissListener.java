/*
 * Whenever the dialog this listener is attached to is dismissed, for any reason, it calls
 * FillInfoAct.clearGenderDialog on the owning activity.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.content.DialogInterface;

final class FillInfoActGenderDialogDismissListener implements DialogInterface.OnDismissListener {
    final FillInfoAct activity;

    FillInfoActGenderDialogDismissListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FillInfoAct.clearGenderDialog(this.activity);
    }
}
