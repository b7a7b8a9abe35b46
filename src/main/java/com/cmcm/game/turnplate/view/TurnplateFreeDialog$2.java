package com.cmcm.game.turnplate.view;

import android.view.View;

import com.cmcm.game.turnplate.TurnplatePresenter;

public class TurnplateFreeDialog$2 implements View.OnClickListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialog$2(TurnplateFreeDialog this$0) {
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
