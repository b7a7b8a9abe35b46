package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog passed to its constructor.
 */
final class DialogUtilsLiveConfirmCloseClickListener implements View.OnClickListener {
    final Dialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    DialogUtilsLiveConfirmCloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
