package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;
import android.view.View;

final class BonusSettingDialogSlideUpdateListener implements
        ValueAnimator.AnimatorUpdateListener {
    final BonusSettingDialog dialog;

    final View view;
    final int offset;

    BonusSettingDialogSlideUpdateListener(BonusSettingDialog dialog,
                                View view, int offset) {
        this.dialog = dialog;
        this.view = view;
        this.offset = offset;
    }

    /**
     * As the value goes from 0 to 1 the view slides out by offset while fading, and the record
     * view slides in from -offset to 0, e.g. at 0.5 both sit halfway.
     */
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        view.setTranslationX(offset * value);
        view.setAlpha(1 - value);
        dialog.recordView.setTranslationX(-offset * (1 - value));
    }
}
