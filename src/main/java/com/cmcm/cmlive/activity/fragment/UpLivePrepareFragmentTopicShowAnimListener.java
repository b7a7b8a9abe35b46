package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;
import android.view.View;

/**
 * Locks the start button for the whole panel animation and, once it ends, records pending action
 * 257 and clears animating.
 */
final class UpLivePrepareFragmentTopicShowAnimListener implements Animator.AnimatorListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentTopicShowAnimListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The topic row is made visible here so the animation is seen from its first frame; 0 is
        // View.VISIBLE.
        this.fragment.topicRoot.setVisibility(View.VISIBLE);
        this.fragment.startLiveText.setClickable(false);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.fragment.setPendingAction(257);
        this.fragment.animating = false;
        // The button stays unclickable after the end too; nothing here turns it back on.
        this.fragment.startLiveText.setClickable(false);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
