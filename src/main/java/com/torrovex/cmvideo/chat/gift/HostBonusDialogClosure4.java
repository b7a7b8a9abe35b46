package com.torrovex.cmvideo.chat.gift;

import android.view.View;

/**
 * Tells the owner before dismissing, so onClose runs while the dialog is still present.
 */
public class HostBonusDialogClosure4 implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure4(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        hostDialog.callback.onClose();
        if (hostDialog.dialog != null) {
            hostDialog.dialog.dismiss();
        }
    }
}
