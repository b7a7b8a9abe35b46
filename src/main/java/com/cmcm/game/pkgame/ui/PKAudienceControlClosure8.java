package com.cmcm.game.pkgame.ui;

import android.view.View;

/**
 * Button handler that runs access$7300 before it closes the punish-gift dialog.
 */
class PKAudienceControlClosure8 implements View.OnClickListener {
    final PKAudienceControl control;

    PKAudienceControlClosure8(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View view) {
        PKAudienceControl.access$7300(this.control);
        if (this.control.punishDialog != null) {
            this.control.punishDialog.dismiss();
            // access$6500 is called directly after dismiss(); if the dismiss listener is attached,
            // it may run twice.
            PKAudienceControl.access$6500(this.control);
        }
    }
}
