package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;

/**
 * Guards the switch to mode 260: the start button stays unclickable while animating and after the
 * switch.
 */
final class UpLiveGamePrepareFragmentClosure9 implements Animator.AnimatorListener {
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure9(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
        this.fragment = upLiveGamePrepareFragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.fragment.topicPanel.setVisibility(0);
        ((UpLivePrepareFragment) this.fragment).startLiveText.setClickable(false);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.fragment.setPendingAction(260);
        this.fragment.animating = false;
        ((UpLivePrepareFragment) this.fragment).startLiveText.setClickable(false);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
