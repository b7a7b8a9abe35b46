package com.cmcm.game.trivia.view;

import android.view.View;

class TriviaGameFragmentClosure3 implements View.OnClickListener {
    final TriviaGameFragment fragment;

    TriviaGameFragmentClosure3(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The controller may be gone, but the fragment still closes after option 3 is reported.
        if (fragment.controller != null) {
            fragment.controller.onOptionSelected(3);
        }
        fragment.close();
    }
}
