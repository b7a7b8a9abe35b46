package com.cmcm.game.trivia.view;

import android.view.View;

class TriviaGameFragmentClosure2 implements View.OnClickListener {
    final TriviaGameFragment fragment;

    TriviaGameFragmentClosure2(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicks on this view are consumed with no effect.
     */
    @Override
    public void onClick(View v) {
    }
}
