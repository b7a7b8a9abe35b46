package com.cmcm.game.trivia.view;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.livesdk.R;

public final class TriviaGameFragmentLateJoinClickListener implements AdapterView.OnItemClickListener {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentLateJoinClickListener(TriviaGameFragment triviaGameFragment) {
        this.fragment = triviaGameFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int positon, long arg3) {
        // Used when the player has joined too late: a tap only shows the late-join hint and
        // submits nothing.
        this.fragment.hintText.setText(R.string.trivia_play_late);
    }
}
