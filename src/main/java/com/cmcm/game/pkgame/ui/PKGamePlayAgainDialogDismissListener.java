package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * On dismiss, notifies onClose and then clears the reference so close() becomes a no-op.
 */
public final class PKGamePlayAgainDialogDismissListener implements DialogInterface.OnDismissListener {
    final PKGamePlayAgainDialog dialog;

    public PKGamePlayAgainDialogDismissListener(PKGamePlayAgainDialog pKGamePlayAgainDialog) {
        this.dialog = pKGamePlayAgainDialog;
    }

    @Override
    public final void onDismiss(DialogInterface arg0) {
        if (this.dialog.callBack != null) {
            this.dialog.callBack.onClose();
        }
        PKGamePlayAgainDialog.clearDialog(this.dialog);
    }
}
