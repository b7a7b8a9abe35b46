package com.cmcm.game.turnplate.view;

import android.view.View;

public class TurnplateFailedDialog$2 implements View.OnClickListener {

    final TurnplateFailedDialog dialog;

    public TurnplateFailedDialog$2(TurnplateFailedDialog this$0) {
        dialog = this$0;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
        // Dismisses first, then reports the result type. The callback is not null-checked here.
        dialog.callback.onResult(dialog.result.type);
    }
}
