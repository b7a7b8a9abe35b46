package com.torrovex.cmvideo.chat.giftanim;

/**
 * Same as the slot version, but retries with slot 0 and reports code 6.
 */
final class GiftAnimatorClosure6 implements Runnable {
    final GiftAnimator animator;

    GiftAnimatorClosure6(GiftAnimator animator) {
        this.animator = animator;
    }

    public final void run() {
        if (this.animator.expensiveGift.giftOnFailed) {
            this.animator.retryGift(this.animator.expensiveGift, 0);
        }

        this.animator.onExpensiveGiftDisappear(6);
    }
}
