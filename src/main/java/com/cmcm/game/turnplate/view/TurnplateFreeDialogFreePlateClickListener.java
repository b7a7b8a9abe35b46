package com.cmcm.game.turnplate.view;

import android.view.View;

import com.cmcm.game.turnplate.TurnplatePresenter;

public class TurnplateFreeDialogFreePlateClickListener implements View.OnClickListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialogFreePlateClickListener(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public void onClick(View v) {
        // Loading is shown before the request, which blocks the close button until the result
        // hides it again.
        dialog.setLoadingVisible(true);
        TurnplatePresenter.freePlate(new TurnplateFreeDialog.FreePlateCallback(dialog));
    }
}
