/*
 * Shrinks the countdown image as the animation advances. Scale is 1 - 2v/3, so a value of 0 gives
 * full size and a value of 1 gives one third.
 */
package com.cmcm.game.pkgame;

import android.animation.ValueAnimator;

final class PKGameUIControlCountdownScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final PKGameUIControl control;

    PKGameUIControlCountdownScaleListener(PKGameUIControl control) {
        this.control = control;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.control.countDownImage.setScaleX(1.0f - ((2.0f * floatValue) / 3.0f));
        this.control.countDownImage.setScaleY(1.0f - ((2.0f * floatValue) / 3.0f));
    }
}
