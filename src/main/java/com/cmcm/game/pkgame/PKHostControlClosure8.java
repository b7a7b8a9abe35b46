package com.cmcm.game.pkgame;

/**
 * Clears the PK hint text, for example when posted after a delay.
 */
public final class PKHostControlClosure8 implements Runnable {
    final PKHostControl control;

    public PKHostControlClosure8(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        this.control.uiControl.updatePkHint("", false, "");
    }
}
