package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Dismisses the manager whether the animation is cancelled or ends normally, so the popup is never
 * left showing.
 */
final class GiftAnimatorSendInfoManagerClosure2 extends AnimatorListenerAdapter {
    final GiftAnimator.SendInfoManager manager;

    GiftAnimatorSendInfoManagerClosure2(GiftAnimator.SendInfoManager manager) {
        super();
        this.manager = manager;
    }

    public final void onAnimationCancel(Animator animation) {
        this.manager.dismiss();
    }

    public final void onAnimationEnd(Animator animation) {
        this.manager.dismiss();
    }
}
