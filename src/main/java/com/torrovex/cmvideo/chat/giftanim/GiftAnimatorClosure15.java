package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the slot animation ends, runs two follow-up steps for the same slot, in order.
 */
final class GiftAnimatorClosure15 extends AnimatorListenerAdapter {

    final int slot;
    final GiftAnimator animator;

    GiftAnimatorClosure15(GiftAnimator animator, int slot) {
        this.animator = animator;
        this.slot = slot;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.animator.clearSlot(this.slot);
        this.animator.playNext(this.slot);
    }
}
