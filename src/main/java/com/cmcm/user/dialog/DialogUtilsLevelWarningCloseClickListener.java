package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog passed to its constructor.
 */
final class DialogUtilsLevelWarningCloseClickListener implements  android.view.View.OnClickListener{
    final Dialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    DialogUtilsLevelWarningCloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
