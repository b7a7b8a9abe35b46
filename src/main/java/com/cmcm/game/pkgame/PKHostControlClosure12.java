package com.cmcm.game.pkgame;

import android.content.DialogInterface;

/**
 * Negative button: only runs the shared dialog cleanup.
 */
final class PKHostControlClosure12 implements DialogInterface.OnClickListener {
    final PKHostControl control;

    PKHostControlClosure12(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PKHostControl.access$12700(this.control);
    }
}
