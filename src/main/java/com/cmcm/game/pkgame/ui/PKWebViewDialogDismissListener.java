package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Frees the web view when the dialog goes away.
 */
public final class PKWebViewDialogDismissListener implements DialogInterface.OnDismissListener {
    final PKWebViewDialog dialog;

    public PKWebViewDialogDismissListener(PKWebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.release();
    }
}
