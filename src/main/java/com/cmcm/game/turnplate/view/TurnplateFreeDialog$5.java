package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFreeDialog$5 implements DialogInterface.OnDismissListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialog$5(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Afterwards dismissDialog and setLoadingVisible do nothing.
        dialog.dialog = null;
    }
}
