/*
 * Drives the fragment around a flip-in animation. At the start it hides the diamond flash and
 * cancels any sweep, so the sweep does not run during the flip. At the end it clears the switching
 * state, restarts the sweep and shows the SDK dialog, in that order.
 */
package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TurnplateFragmentFlipInListener extends AnimatorListenerAdapter {
    final TurnplateFragment fragment;

    TurnplateFragmentFlipInListener(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        TurnplateFragment.clearSwitching(fragment);
        fragment.playSweepAnimation();
        fragment.showSdkDialog();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        fragment.diamondFlashView.setVisibility(View.GONE);
        if (fragment.sweepAnimator != null)
            fragment.sweepAnimator.cancel();
    }


}
