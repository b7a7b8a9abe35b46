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
            GiftAnimator.access$5900(this.animator, this.animator.expensiveGift, 0);
        }

        this.animator.onExpensiveGiftDisappear(6);
    }
}
