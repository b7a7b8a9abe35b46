/*
 * Restarts the sweep through playSweepAnimation each time an animation it listens to ends, so an
 * attached sweep keeps repeating.
 */
package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class TurnplateFragmentSweepRestartListener extends AnimatorListenerAdapter {
    final TurnplateFragment fragment;

    TurnplateFragmentSweepRestartListener(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.playSweepAnimation();
    }
}
