package com.cmcm.game.pkgame;

import android.content.DialogInterface;

/**
 * Dismissing by any route runs the same cleanup as the buttons.
 */
final class PKHostControlClosure13 implements DialogInterface.OnDismissListener {
    final PKHostControl control;

    PKHostControlClosure13(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PKHostControl.access$12700(this.control);
    }
}
