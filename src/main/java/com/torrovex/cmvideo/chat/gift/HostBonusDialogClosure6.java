package com.torrovex.cmvideo.chat.gift;

import android.view.View;

/**
 * Reports choice 1 and then closes; the owner sees the selection before dismissal.
 */
public class HostBonusDialogClosure6 implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure6(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        hostDialog.callback.onBonusSelected(1);
        if (hostDialog.dialog != null) {
            hostDialog.dialog.dismiss();
        }
    }
}
