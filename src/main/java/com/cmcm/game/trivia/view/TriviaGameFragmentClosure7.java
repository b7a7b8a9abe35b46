package com.cmcm.game.trivia.view;

import android.animation.ValueAnimator;

final class TriviaGameFragmentClosure7 implements ValueAnimator.AnimatorUpdateListener {
    final TriviaGameFragment fragment;

    TriviaGameFragmentClosure7(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The built string is discarded, so this line has no effect.
        new StringBuilder("animation_view:").append(animation.getAnimatedFraction());
        // Fires on every frame at or past 80%, so stopFade can be called many times
        // unless fadeStopped is set; like the no-winner listener it asks to stop the fade. The
        // controller's callback is null-checked.
        if (animation.getAnimatedFraction() >= 0.8 && !fragment.fadeStopped && fragment.controller != null
                && fragment.controller.callback != null) {
            fragment.controller.callback.stopFade();
        }
    }
}
