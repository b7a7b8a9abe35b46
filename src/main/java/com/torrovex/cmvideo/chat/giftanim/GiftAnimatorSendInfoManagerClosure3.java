package com.torrovex.cmvideo.chat.giftanim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves the view horizontally by the animated float value; a null view is skipped.
 */
final class GiftAnimatorSendInfoManagerClosure3 implements ValueAnimator.AnimatorUpdateListener {

    final GiftAnimator.SendInfoManager manager;
    final View view;

    GiftAnimatorSendInfoManagerClosure3(GiftAnimator.SendInfoManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (this.view != null) {
            this.view.setTranslationX(value);
        }

    }
}
