package com.cmcm.game.turnplate.view;

import android.view.View;

public class TurnplateFreeDialogCloseClickListener implements View.OnClickListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialogCloseClickListener(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public void onClick(View v) {
        // Close is ignored while the request's loading view is visible. loadingView must be set
        // here.
        if (dialog.loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        dialog.dismissDialog();
    }
}
