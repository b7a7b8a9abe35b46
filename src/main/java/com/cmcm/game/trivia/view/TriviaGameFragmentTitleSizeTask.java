package com.cmcm.game.trivia.view;

public final class TriviaGameFragmentTitleSizeTask implements Runnable {
    final TriviaGameFragment fragment;

    public TriviaGameFragmentTitleSizeTask(TriviaGameFragment triviaGameFragment) {
        this.fragment = triviaGameFragment;
    }

    @Override
    public final void run() {
        // Must run after layout, because getLineCount returns 0 before the text has been laid out.
        int lineCount = this.fragment.questionTitle.getLineCount();
        StringBuilder builder = new StringBuilder("lineCount:");
        builder.append(lineCount).append("  text:").append(this.fragment.questionTitle.getText());
        if (lineCount == 3) {
            this.fragment.questionTitle.setTextSize(2, 16.0f);
        } else if (lineCount == 4) {
            this.fragment.questionTitle.setTextSize(2, 14.0f);
        } else if (lineCount == 5) {
            this.fragment.questionTitle.setTextSize(2, 12.0f);
        } else if (lineCount < 6 || lineCount >= 10) {
            if (lineCount >= 10) {
                this.fragment.questionTitle.setTextSize(2, 8.0f);
            }
        } else {
            this.fragment.questionTitle.setTextSize(2, 10.0f);
        }
    }
}
