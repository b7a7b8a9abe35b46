package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Drops the owner's dialog reference when the dialog is dismissed.
 */
final class PKGameThanksDialogClosure implements DialogInterface.OnDismissListener {
    final PKGameThanksDialog owner;

    PKGameThanksDialogClosure(PKGameThanksDialog ptd) {
        this.owner = ptd;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PKGameThanksDialog.access$5000(owner);
    }
}
