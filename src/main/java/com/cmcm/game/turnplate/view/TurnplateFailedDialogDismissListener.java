package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFailedDialogDismissListener implements DialogInterface.OnDismissListener {

    final TurnplateFailedDialog dialog;

    public TurnplateFailedDialogDismissListener(TurnplateFailedDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (dialog.callback != null) {
            TurnplateFailedDialog.IDialogCallBack dialogCallBack = dialog.callback;
            //do nothing
        }
        // Clears the reference so later dismissDialog calls do nothing. The callback is not told
        // about the dismissal.
        dialog.dialog = null;
    }
}
