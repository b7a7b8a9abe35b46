package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * On cancel, notifies onClose and clears the reference, the same as on dismiss.
 */
public final class PKGamePlayAgainDialogCancelListener implements DialogInterface.OnCancelListener {
    final PKGamePlayAgainDialog dialog;

    public PKGamePlayAgainDialogCancelListener(PKGamePlayAgainDialog pKGamePlayAgainDialog) {
        this.dialog = pKGamePlayAgainDialog;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (this.dialog.callBack != null) {
            this.dialog.callBack.onClose();
        }
        PKGamePlayAgainDialog.clearDialog(this.dialog);
    }
}
