package com.cmcm.game.turnplate.view;

import android.content.DialogInterface;

public final class TurnplateFreeDialog$6 implements DialogInterface.OnCancelListener {

    final TurnplateFreeDialog dialog;

    public TurnplateFreeDialog$6(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Afterwards dismissDialog and setLoadingVisible do nothing.
        dialog.dialog = null;
    }
}
