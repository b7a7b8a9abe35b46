package com.torrovex.cmvideo.chat.gift;

import android.view.View;

/**
 * Reports choice 0 and then closes; the owner sees the selection before dismissal.
 */
public class HostBonusDialogClosure5 implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure5(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        hostDialog.callback.onBonusSelected(0);
        if (hostDialog.dialog != null) {
            hostDialog.dialog.dismiss();
        }
    }
}
