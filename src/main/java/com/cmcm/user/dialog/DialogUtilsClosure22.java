package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog passed to its constructor.
 */
final class DialogUtilsClosure22 implements android.view.View.OnClickListener {
    final Dialog dialog;

    DialogUtilsClosure22(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
