package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFreeDialogCancelListener implements DialogInterface.OnCancelListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialogCancelListener(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Afterwards dismissDialog and setLoadingVisible do nothing.
        dialog.dialog = null;
    }
}
