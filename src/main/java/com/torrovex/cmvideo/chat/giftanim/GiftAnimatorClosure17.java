package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * When the animation ends, empties the given container and then frees the slot.
 */
final class GiftAnimatorClosure17 extends AnimatorListenerAdapter {

    final int slot;
    final GiftAnimator animator;
    final ViewGroup group;

    GiftAnimatorClosure17(GiftAnimator animator, ViewGroup group, int slot) {
        this.animator = animator;
        this.group = group;
        this.slot = slot;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Views are cleared before onGiftDone, so the next gift in this slot starts with an empty
        // group.
        this.group.removeAllViews();
        this.animator.onGiftDone(this.slot);
    }
}
