package com.torrovex.cmvideo.chat.giftanim;

/**
 * Retries the expensive gift only if it is flagged giftOnFailed, then reports it gone with code
 * 10.
 */
final class GiftAnimatorClosure3 implements Runnable {
    final int slot;
    final GiftAnimator animator;

    GiftAnimatorClosure3(GiftAnimator animator, int slot) {
        this.animator = animator;
        this.slot = slot;
    }

    public final void run() {
        if (this.animator.expensiveGift.giftOnFailed) {
            this.animator.retryGift(this.animator.expensiveGift, this.slot);
        }

        this.animator.onExpensiveGiftDisappear(10);
    }
}
