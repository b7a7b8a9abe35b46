package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Restarts the sweep animation each time the watched animation ends.
 */
final class TurnplateFragmentClosure11 extends AnimatorListenerAdapter {
    final TurnplateFragment fragment;

    TurnplateFragmentClosure11(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.playSweepAnimation();
    }
}
