package com.cmcm.shortvideo.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * If sendFirst is set, only the send queue is drained. Otherwise only the combo queue is. Any
 * queued item marks hasPendingAnim.
 */
final class ShortGiftViewManagerClosure7 extends AnimatorListenerAdapter {
    final ShortGiftViewManager manager;
    final boolean sendFirst;

    ShortGiftViewManagerClosure7(ShortGiftViewManager manager, boolean sendFirst) {
        this.manager = manager;
        this.sendFirst = sendFirst;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.sendFirst && !this.manager.sendQueue.isEmpty()) {
            ShortGiftViewManager.access$8100(this.manager, (ShortGiftBean) this.manager.sendQueue.poll(), true);
            this.manager.hasPendingAnim = true;
        } else if (sendFirst || manager.comboQueue.isEmpty()) {
            ShortGiftViewManager.access$8200(manager);
        } else {
            ShortGiftViewManager.access$8100(this.manager, (ShortGiftBean) this.manager.comboQueue.poll(), false);
            this.manager.hasPendingAnim = true;
        }
    }
}
