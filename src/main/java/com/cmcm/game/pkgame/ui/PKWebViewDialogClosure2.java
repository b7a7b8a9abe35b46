package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Frees the web view when the dialog goes away.
 */
public final class PKWebViewDialogClosure2 implements DialogInterface.OnDismissListener {
    final PKWebViewDialog dialog;

    public PKWebViewDialogClosure2(PKWebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.release();
    }
}
