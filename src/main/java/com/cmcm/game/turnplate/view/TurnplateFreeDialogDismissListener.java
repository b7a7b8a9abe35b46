package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFreeDialogDismissListener implements DialogInterface.OnDismissListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialogDismissListener(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Afterwards dismissDialog and setLoadingVisible do nothing.
        dialog.dialog = null;
    }
}
