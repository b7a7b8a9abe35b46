/*
 * Drives a fade-and-slide on the parent listener's view. For an animated value v, alpha becomes 1
 * - v and translationX becomes width × v; v = 0.5 with width 400 gives alpha 0.5 and a 200 px
 * shift. Each frame also sets the view GONE.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;
import android.view.View;

final class FadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialogSlideEndListener endListener;

    FadeOutUpdateListener(BonusReceiveTaskDialogSlideEndListener slideOutEndListener) {
        this.endListener = slideOutEndListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.endListener.view.setAlpha(1.0f - value);
        this.endListener.view.setTranslationX(((float) this.endListener.width) * value);
        this.endListener.view.setVisibility(View.GONE);
    }
}
