package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Drops the owner's dialog reference when the dialog is cancelled.
 */
final class PKGameThanksDialogClosure2 implements DialogInterface.OnCancelListener {
    final PKGameThanksDialog owner;

    PKGameThanksDialogClosure2(PKGameThanksDialog ptd) {
        this.owner = ptd;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        PKGameThanksDialog.access$5000(owner);
    }
}
