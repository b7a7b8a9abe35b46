package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TurnplateFragmentClosure13 extends AnimatorListenerAdapter {
    final TurnplateFragment fragment;

    TurnplateFragmentClosure13(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The flash overlay is hidden at once, and the follow-up runs five seconds later only if
        // the activity is still alive.
        fragment.bgTenFlash.setVisibility(View.GONE);
        if (fragment.isActivityAlive())
            fragment.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    TurnplateFragment.access$10200(fragment);
                }
            }, 5000L);
    }
}
