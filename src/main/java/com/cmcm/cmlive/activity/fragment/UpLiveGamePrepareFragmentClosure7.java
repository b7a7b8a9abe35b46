package com.cmcm.cmlive.activity.fragment;

import android.animation.ValueAnimator;

/**
 * Slides the outgoing panel out by offset while fading it, and slides the incoming panel in from
 * the opposite side. For example, with offset 300 at value 0.5 the outgoing panel sits at 150 with
 * alpha 0.5 and the incoming one at -150.
 */
final class UpLiveGamePrepareFragmentClosure7 implements ValueAnimator.AnimatorUpdateListener {
    final int offset;
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure7(UpLiveGamePrepareFragment upLiveGamePrepareFragment, int i) {
        this.fragment = upLiveGamePrepareFragment;
        this.offset = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.fragment.topicPanel.setTranslationX(((float) this.offset) * floatValue);
        this.fragment.topicPanel.setAlpha(1.0f - floatValue);
        this.fragment.sizeChangeLayout.setTranslationX(((float) -this.offset) * (1.0f - floatValue));
    }
}
