package com.cmcm.game.trivia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that only passes the end event on to the base class and adds no behaviour of its own.
 */
public final class TriviaGameFragmentAnimEndListener extends AnimatorListenerAdapter {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentAnimEndListener(TriviaGameFragment triviaGameFragment) {
        this.fragment = triviaGameFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
