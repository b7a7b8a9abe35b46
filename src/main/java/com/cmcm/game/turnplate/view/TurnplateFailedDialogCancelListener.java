package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFailedDialogCancelListener implements DialogInterface.OnCancelListener {

    final TurnplateFailedDialog dialog;

    public TurnplateFailedDialogCancelListener(TurnplateFailedDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (dialog.callback != null) {
            TurnplateFailedDialog.IDialogCallBack dialogCallBack = dialog.callback;
            //do nothing
        }
        // Clears the reference so later dismissDialog calls do nothing. The callback is not told
        // about the cancel.
        dialog.dialog = null;
    }
}
