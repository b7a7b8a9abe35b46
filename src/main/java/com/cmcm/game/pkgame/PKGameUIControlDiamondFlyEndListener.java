/*
 * When the diamond fly animation ends, hides the diamond layout and then has the UI control clear
 * its gift-animating state.
 */
package com.cmcm.game.pkgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class PKGameUIControlDiamondFlyEndListener extends AnimatorListenerAdapter {
    final PKGameUIControl control;

    PKGameUIControlDiamondFlyEndListener(PKGameUIControl control) {
        this.control = control;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.control.diamondLayout.setVisibility(View.GONE);
        PKGameUIControl.clearGiftAnimating(this.control);
    }
}
