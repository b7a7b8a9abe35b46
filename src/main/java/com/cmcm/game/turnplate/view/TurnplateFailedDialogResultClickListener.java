package com.cmcm.game.turnplate.view;

import android.view.View;

public class TurnplateFailedDialogResultClickListener implements View.OnClickListener {

    final TurnplateFailedDialog dialog;

    public TurnplateFailedDialogResultClickListener(TurnplateFailedDialog this$0) {
        dialog = this$0;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        // Dismisses first, then reports the result type. The callback is not null-checked here.
        dialog.callback.onResult(dialog.result.type);
    }
}
