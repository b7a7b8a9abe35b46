package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Clears the invite dialog reference on cancel, the same as on dismiss.
 */
public final class PKGameInviteDialogClosure2 implements DialogInterface.OnCancelListener {
    final PKGameInviteDialog dialog;

    public PKGameInviteDialogClosure2(PKGameInviteDialog pKGameInviteDialog) {
        this.dialog = pKGameInviteDialog;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        PKGameInviteDialog.clearDialog(this.dialog);
    }
}
