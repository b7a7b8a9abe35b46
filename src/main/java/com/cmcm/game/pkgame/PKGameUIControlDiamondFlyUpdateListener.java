/*
 * Moves the diamond layout toward a fixed offset while shrinking it. For animated value v, scale
 * is 1 - v and translation is v times deltaX and deltaY. At v = 0.5 the layout is half size and
 * halfway along the offset.
 */
package com.cmcm.game.pkgame;

import android.animation.ValueAnimator;

final class PKGameUIControlDiamondFlyUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float deltaX;
    final float deltaY;
    final PKGameUIControl control;

    PKGameUIControlDiamondFlyUpdateListener(PKGameUIControl control, float deltaX, float deltaY) {
        this.control = control;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.control.diamondLayout.setScaleX(1.0f - floatValue);
        this.control.diamondLayout.setScaleY(1.0f - floatValue);
        this.control.diamondLayout.setTranslationX(this.deltaX * floatValue);
        this.control.diamondLayout.setTranslationY(this.deltaY * floatValue);
    }
}
