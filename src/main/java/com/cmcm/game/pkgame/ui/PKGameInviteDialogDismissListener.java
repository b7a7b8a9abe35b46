package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Clears the invite dialog reference on dismiss so isShowing() and dismiss() see no dialog.
 */
public final class PKGameInviteDialogDismissListener implements DialogInterface.OnDismissListener {
    final PKGameInviteDialog dialog;

    public PKGameInviteDialogDismissListener(PKGameInviteDialog pKGameInviteDialog) {
        this.dialog = pKGameInviteDialog;
    }

    @Override
    public final void onDismiss(DialogInterface arg0) {
        PKGameInviteDialog.clearDialog(this.dialog);
    }
}
