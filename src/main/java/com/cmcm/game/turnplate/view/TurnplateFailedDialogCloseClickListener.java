package com.cmcm.game.turnplate.view;

import android.view.View;

public class TurnplateFailedDialogCloseClickListener implements View.OnClickListener {

    final TurnplateFailedDialog dialog;

    public TurnplateFailedDialogCloseClickListener(TurnplateFailedDialog this$0) {
        dialog = this$0;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog without reporting anything to the callback.
        dialog.dismissDialog();
    }
}
