/*
 * Ends each ten-spin background flash by hiding bgTenFlash. While the activity is alive, it
 * schedules flashTenBackground 5000 ms later on the main handler, so the flash repeats until the
 * activity goes away.
 */
package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TurnplateFragmentTenFlashEndListener extends AnimatorListenerAdapter {
    final TurnplateFragment fragment;

    TurnplateFragmentTenFlashEndListener(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.bgTenFlash.setVisibility(View.GONE);
        if (fragment.isActivityAlive())
            fragment.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    TurnplateFragment.flashTenBackground(fragment);
                }
            }, 5000L);
    }
}
