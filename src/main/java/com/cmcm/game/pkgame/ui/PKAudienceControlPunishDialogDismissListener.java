package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Dismissing the dialog runs the same clearPunishDialog step as the cancel listener and the button
 * below.
 */
final class PKAudienceControlPunishDialogDismissListener implements DialogInterface.OnDismissListener {
    final PKAudienceControl control;

    PKAudienceControlPunishDialogDismissListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PKAudienceControl.clearPunishDialog(this.control);
    }
}
