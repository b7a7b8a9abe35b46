package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs when the teaching animation ends; hides the teaching view, then continues the flow.
 */
final class GiftAnimatorClosure20 extends AnimatorListenerAdapter {
    final GiftAnimator animator;

    GiftAnimatorClosure20(GiftAnimator animator) {
        super();
        this.animator = animator;
    }

    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 8 is View.GONE, so the hidden view also takes up no layout space.
        this.animator.teachFirstView.setVisibility(8);
        this.animator.resumeQueue();
    }
}
