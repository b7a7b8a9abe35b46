package com.cmcm.game.trivia.view;

import android.view.View;

public class TriviaGameFragmentClosure8 implements View.OnClickListener {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentClosure8(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicks on this view are consumed with no effect.
     */
    @Override
    public void onClick(View v) {
    }
}
