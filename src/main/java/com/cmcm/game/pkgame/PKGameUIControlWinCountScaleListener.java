/*
 * Grows the win count text with the animated value and fades it. Scale equals the value and alpha
 * is 2 - v/2, so at v = 2 the text is double size with alpha 1.
 */
package com.cmcm.game.pkgame;

import android.animation.ValueAnimator;

final class PKGameUIControlWinCountScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final PKGameUIControl control;

    PKGameUIControlWinCountScaleListener(PKGameUIControl control) {
        this.control = control;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.control.winCountText.setScaleX(floatValue);
        this.control.winCountText.setScaleY(floatValue);
        this.control.winCountText.setAlpha(2.0f - (0.5f * floatValue));
    }
}
