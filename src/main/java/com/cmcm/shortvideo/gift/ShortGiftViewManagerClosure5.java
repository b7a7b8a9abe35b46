package com.cmcm.shortvideo.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the animation ends, this chooses what plays next. The send queue is used only if
 * fromSendQueue is set, and the combo queue is used only if it is not. Otherwise access$8200 runs.
 */
final class ShortGiftViewManagerClosure5 extends AnimatorListenerAdapter {
    final ShortGiftViewManager manager;
    final boolean fromQueue;
    final boolean fromSendQueue;

    ShortGiftViewManagerClosure5(ShortGiftViewManager manager, boolean fromQueue, boolean fromSendQueue) {
        this.manager = manager;
        this.fromQueue = fromQueue;
        this.fromSendQueue = fromSendQueue;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Animations that did not come from a queue never pull the next item.
        if (this.fromQueue) {
            if (this.fromSendQueue && !this.manager.sendQueue.isEmpty()) {
                ShortGiftViewManager.access$8100(this.manager, (ShortGiftBean) this.manager.sendQueue.poll(), true);
            } else if (fromSendQueue || manager.comboQueue.isEmpty()) {
                ShortGiftViewManager.access$8200(manager);
            } else {
                ShortGiftViewManager.access$8100(this.manager, (ShortGiftBean) this.manager.comboQueue.poll(), false);
            }
        } else {
            ShortGiftViewManager.access$8200(manager);
        }
    }
}
