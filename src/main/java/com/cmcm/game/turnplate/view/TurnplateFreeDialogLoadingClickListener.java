package com.cmcm.game.turnplate.view;

import android.view.View;

public class TurnplateFreeDialogLoadingClickListener implements View.OnClickListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialogLoadingClickListener(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    /**
     * Clicks on this view are consumed and do nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
