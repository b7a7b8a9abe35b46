package com.torrovex.cmvideo.chat.giftanim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Same as the other translation listener: the animated value becomes translationX, and a null view
 * is ignored.
 */
final class GiftAnimatorSendInfoManagerClosure4 implements ValueAnimator.AnimatorUpdateListener {

    final GiftAnimator.SendInfoManager manager;
    final View view;

    GiftAnimatorSendInfoManagerClosure4(GiftAnimator.SendInfoManager manager, View view) {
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
