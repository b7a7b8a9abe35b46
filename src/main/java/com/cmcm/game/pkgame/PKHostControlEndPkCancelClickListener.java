/*
 * Handles the cancel button of the end-PK confirm dialog by only calling clearConfirmDialog on the
 * host control.
 */
package com.cmcm.game.pkgame;

import android.content.DialogInterface;

final class PKHostControlEndPkCancelClickListener implements DialogInterface.OnClickListener {
    final PKHostControl control;

    PKHostControlEndPkCancelClickListener(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PKHostControl.clearConfirmDialog(this.control);
    }
}
