package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Cancelling the dialog runs the same access$6500 step as dismissing it.
 */
final class PKAudienceControlClosure9 implements DialogInterface.OnCancelListener {
    final PKAudienceControl control;

    PKAudienceControlClosure9(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PKAudienceControl.access$6500(this.control);
    }
}
