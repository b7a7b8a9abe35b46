package com.cmcm.game.match.widget;

import android.animation.ValueAnimator;

/**
 * Copies the animated value into this view's progress slot; the index must be within the progress
 * array.
 */
public final class SpreadViewProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SpreadView view;
    final int index;

    public SpreadViewProgressUpdateListener(SpreadView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float input = (float) animation.getAnimatedValue();
        view.progress[index] = input;
    }
}
