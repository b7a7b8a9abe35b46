/*
 * Per-frame update for the slide between the guide pages, driven by the value the fragment
 * animates from 1 to 0 over the width captured at click time.
 */
package com.cmcm.homepage.fragment;

import android.animation.ValueAnimator;

final class SlideAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FondGuideFragment fragment;
    final int width;
    SlideAnimatorUpdateListener(FondGuideFragment fragment, int width) {
        this.fragment = fragment;
        this.width = width;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example with width 1080 and value 0.25: tagLayout sits at x 270 with alpha 0.75, and
        // broadcasterLayout sits at x -810.
        float value = (float)animation.getAnimatedValue();
        fragment.tagLayout.setTranslationX(width * value);
        fragment.tagLayout.setAlpha(1.0f - value);
        fragment.broadcasterLayout.setTranslationX(-(width * (1.0f - value)));
    }
}
