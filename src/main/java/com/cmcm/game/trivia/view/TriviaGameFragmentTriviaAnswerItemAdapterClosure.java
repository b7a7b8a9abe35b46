package com.cmcm.game.trivia.view;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.cmcm.view.LowMemImageView;

final class TriviaGameFragmentTriviaAnswerItemAdapterClosure implements ValueAnimator.AnimatorUpdateListener {
    final TriviaGameFragment.TriviaAnswerItemAdapter adapter;
    final LowMemImageView view;

    TriviaGameFragmentTriviaAnswerItemAdapterClosure(TriviaGameFragment.TriviaAnswerItemAdapter adapter, LowMemImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        // The animator must produce float values, or this cast fails; the value becomes the view's
        // width in pixels.
        float animatedValue = (float) it.getAnimatedValue();
        // Assumes the view sits in a RelativeLayout, or the cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
        layoutParams.width = (int) animatedValue;
        this.view.setLayoutParams(layoutParams);
    }
}
