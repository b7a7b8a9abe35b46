package com.cmcm.cmlive.activity.fragment;

import android.animation.ValueAnimator;

/**
 * Drives the topic panel's exit: as the animated value goes 0 to 1 the topic row slides by offset
 * and fades out while the size-change layout slides back from -offset to 0.
 */
final class UpLivePrepareFragmentTopicExitUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final UpLivePrepareFragment fragment;
    final int offset;

    UpLivePrepareFragmentTopicExitUpdateListener(UpLivePrepareFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.fragment.topicRoot.setTranslationX(((float) this.offset) * value);
        this.fragment.topicRoot.setAlpha(1.0f - value);
        // At value 0.5 with offset 200, the topic row sits at 100 with alpha 0.5 and the separator
        // at -100.
        this.fragment.sizeChangeLayout.setTranslationX(((float) (-this.offset)) * (1.0f - value));
    }
}
