package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Cancelling the dialog runs the same clearPunishDialog step as dismissing it.
 */
final class PKAudienceControlPunishDialogCancelListener implements DialogInterface.OnCancelListener {
    final PKAudienceControl control;

    PKAudienceControlPunishDialogCancelListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PKAudienceControl.clearPunishDialog(this.control);
    }
}
