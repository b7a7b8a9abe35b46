/*
 * Clears the host control's confirm dialog when the end-PK dialog is dismissed, so the same
 * cleanup runs however the dialog closes.
 */
package com.cmcm.game.pkgame;

import android.content.DialogInterface;

final class PKHostControlEndPkDialogDismissListener implements DialogInterface.OnDismissListener {
    final PKHostControl control;

    PKHostControlEndPkDialogDismissListener(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PKHostControl.clearConfirmDialog(this.control);
    }
}
