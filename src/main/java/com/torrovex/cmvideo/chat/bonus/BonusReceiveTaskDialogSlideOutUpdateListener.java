package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Slides a view right and fades it as the value goes 0 to 1, while recordView slides in from the
 * left.
 */
final class BonusReceiveTaskDialogSlideOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialog dialog;
    final View view;
    final int width;

    BonusReceiveTaskDialogSlideOutUpdateListener(BonusReceiveTaskDialog bonusReceiveTaskDialog, View view, int i) {
        this.dialog = bonusReceiveTaskDialog;
        this.view = view;
        this.width = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.setTranslationX(((float) this.width) * value);
        this.view.setAlpha(1.0f - value);
        // Example with width 300 at value 0.5: the view moves to x=150 with alpha 0.5, and
        // recordView sits at x=-150.
        this.dialog.recordView.setTranslationX(-(1.0f - value) * ((float) this.width));
    }
}
