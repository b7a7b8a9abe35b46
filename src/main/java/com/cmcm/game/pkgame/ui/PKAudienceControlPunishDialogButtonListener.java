package com.cmcm.game.pkgame.ui;

import android.view.View;

/**
 * Button handler that runs showPunishGiftInfo before it closes the punish-gift dialog.
 */
class PKAudienceControlPunishDialogButtonListener implements View.OnClickListener {
    final PKAudienceControl control;

    PKAudienceControlPunishDialogButtonListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View view) {
        PKAudienceControl.showPunishGiftInfo(this.control);
        if (this.control.punishDialog != null) {
            this.control.punishDialog.dismiss();
            // clearPunishDialog is called directly after dismiss(); if the dismiss listener is attached,
            // it may run twice.
            PKAudienceControl.clearPunishDialog(this.control);
        }
    }
}
