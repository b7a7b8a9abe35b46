package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * A tap outside or the back key closes the page as the back button does at the first page.
 */
public final class PKWebViewDialogCancelListener implements DialogInterface.OnCancelListener {
    final PKWebViewDialog dialog;

    public PKWebViewDialogCancelListener(PKWebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (dialog.callback != null) {
            dialog.callback.onClose();
        }
    }
}
