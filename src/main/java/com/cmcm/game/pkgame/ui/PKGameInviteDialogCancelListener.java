package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Clears the invite dialog reference on cancel, the same as on dismiss.
 */
public final class PKGameInviteDialogCancelListener implements DialogInterface.OnCancelListener {
    final PKGameInviteDialog dialog;

    public PKGameInviteDialogCancelListener(PKGameInviteDialog pKGameInviteDialog) {
        this.dialog = pKGameInviteDialog;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        PKGameInviteDialog.clearDialog(this.dialog);
    }
}
