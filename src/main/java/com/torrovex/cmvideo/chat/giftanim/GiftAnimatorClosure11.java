package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End listener for a slot animation; slot 1 maps to slot1Layout and any other value maps to
 * slot2Layout.
 */
final class GiftAnimatorClosure11 extends AnimatorListenerAdapter {

    final int slot;
    final GiftAnimator animator;

    GiftAnimatorClosure11(GiftAnimator animator, int slot) {
        this.animator = animator;
        this.slot = slot;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Removal errors are swallowed so that onGiftDone still runs and the slot is released.
        try {
            this.animator.fullGiftContainer.removeView(slot == 1 ? this.animator.slot1Layout : this.animator.slot2Layout);
        } catch (Exception ignored) {

        }
        this.animator.onGiftDone(slot);
    }
}
