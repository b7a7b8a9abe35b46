package com.torrovex.cmvideo.chat.giftanim;

/**
 * Lowers the pending count of the slot and triggers the slot step once the count reaches zero or
 * less.
 */
final class GiftAnimatorClosure26 implements Runnable {
    final int slot;
    final GiftAnimator animator;

    GiftAnimatorClosure26(GiftAnimator animator, int slot) {
        this.animator = animator;
        this.slot = slot;
    }

    public final void run() {
        if (this.slot == 1) {
            --this.animator.slot1Index;
            // The check uses <= 0 rather than == 0, so a count that has gone negative still
            // triggers the step.
            if (this.animator.slot1Index <= 0) {
                this.animator.hideSlot(this.slot);
            }
        } else if (this.slot == 2) {
            --this.animator.slot2Index;
            if (this.animator.slot2Index <= 0) {
                this.animator.hideSlot(this.slot);
            }
        }

    }
}
