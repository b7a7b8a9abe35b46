package com.torrovex.cmvideo.chat.giftanim;

/**
 * Raises the pending count of slot 1 or slot 2; any other slot value does nothing.
 */
final class GiftAnimatorClosure25 implements Runnable {
    final int slot;
    final GiftAnimator animator;

    GiftAnimatorClosure25(GiftAnimator animator, int slot) {
        this.animator = animator;
        this.slot = slot;
    }

    public final void run() {
        if (this.slot == 1) {
            ++this.animator.slot1Index;
        } else if (this.slot == 2) {
            ++this.animator.slot2Index;
        }

    }
}
