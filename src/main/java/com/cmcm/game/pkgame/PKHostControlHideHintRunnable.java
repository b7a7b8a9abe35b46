package com.cmcm.game.pkgame;

import android.view.View;

/**
 * Hides the PK hint text, for example when posted after a delay.
 */
public final class PKHostControlHideHintRunnable implements Runnable {
    final PKHostControl control;

    public PKHostControlHideHintRunnable(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        this.control.uiControl.cutdownText.setVisibility(View.GONE);
    }
}
