package com.cmcm.game.pkgame.ui;

import android.content.DialogInterface;

/**
 * Dismissing the dialog runs the same access$6500 step as the cancel listener and the button
 * below.
 */
final class PKAudienceControlClosure7 implements DialogInterface.OnDismissListener {
    final PKAudienceControl control;

    PKAudienceControlClosure7(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PKAudienceControl.access$6500(this.control);
    }
}
