package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog passed to its constructor.
 */
final class DialogUtilsAnchorChoiceCancelClickListener implements android.view.View.OnClickListener {
    final Dialog dialog;

    DialogUtilsAnchorChoiceCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
