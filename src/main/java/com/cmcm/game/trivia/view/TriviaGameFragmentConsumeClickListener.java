package com.cmcm.game.trivia.view;

import android.view.View;

public class TriviaGameFragmentConsumeClickListener implements View.OnClickListener {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentConsumeClickListener(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicks on this view are consumed with no effect.
     */
    @Override
    public void onClick(View v) {
    }
}
