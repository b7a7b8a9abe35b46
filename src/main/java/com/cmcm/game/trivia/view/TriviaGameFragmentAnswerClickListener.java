package com.cmcm.game.trivia.view;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.game.trivia.data.TriviaGameAnswerBean;

public final class TriviaGameFragmentAnswerClickListener implements AdapterView.OnItemClickListener {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentAnswerClickListener(TriviaGameFragment triviaGameFragment) {
        this.fragment = triviaGameFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long postion) {
        // The class lock with the chosen check lets only the first tap submit an answer.
        synchronized (TriviaGameFragment.class) {
            for (TriviaGameAnswerBean bean : this.fragment.answers) {
                if (bean.chosen) {
                    return;
                }
            }
            ((TriviaGameAnswerBean) this.fragment.answers.get(index)).chosen = true;
        }
        this.fragment.controller.submitAnswer(index);
        this.fragment.answerAdapter.notifyDataSetChanged();
        // The click listener is removed after submitting, so later taps do nothing until a new
        // listener is installed.
        this.fragment.answerList.setOnItemClickListener(null);
    }
}
