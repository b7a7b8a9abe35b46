package com.cmcm.game.trivia.view;

import android.view.View;

import com.cmcm.game.trivia.controller.TriviaGameController;

class TriviaGameFragmentClosure4 implements View.OnClickListener {
    final TriviaGameFragment fragment;

    TriviaGameFragmentClosure4(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both controller and its callback may be null; option 4 (cash, beside share's 3) is
        // skipped then, yet the fragment always closes.
        if (fragment.controller != null) {
            TriviaGameController c = fragment.controller;
            if (c.callback != null) {
                c.onOptionSelected(4);
            }
        }
        fragment.close();
    }
}
