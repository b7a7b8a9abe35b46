package com.cmcm.user.anchor.level;

import android.content.DialogInterface;

final class AnchorApplyActSubmitSuccessDismissListener implements DialogInterface.OnDismissListener {
    final AnchorApplyAct activity;

    AnchorApplyActSubmitSuccessDismissListener(AnchorApplyAct anchorApplyAct) {
        this.activity = anchorApplyAct;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Closing the dialog by any means leaves the screen as if Back was pressed.
        this.activity.onBackPressed();
    }
}
