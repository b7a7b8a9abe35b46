package com.cmcm.cmlive.activity.fragment;

import android.animation.ValueAnimator;

final class ShortVidFraCountDownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShortVidFra fragment;

    ShortVidFraCountDownUpdateListener(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A count value of 0 is never shown, so the countdown text stops at the last non-zero
        // value; with a 3-to-0 animator the user sees 3, 2, 1.
        Integer num = (Integer) valueAnimator.getAnimatedValue();
        if (num != null && num.intValue() != 0) {
            this.fragment.showCountDown(num.toString());
        }
    }
}
