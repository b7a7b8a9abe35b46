package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener whose only action is to close the dialog it was built with, so any button bound
 * to it just dismisses.
 */
final class DialogUtilsClearMessageCancelClickListener implements android.view.View.OnClickListener {
    final Dialog dialog;
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

    DialogUtilsClearMessageCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
