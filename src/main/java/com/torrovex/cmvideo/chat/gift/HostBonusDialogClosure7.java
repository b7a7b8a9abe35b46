package com.torrovex.cmvideo.chat.gift;

import android.view.View;

/**
 * Closes without calling back, so the owner gets neither onClose nor a selection.
 */
public class HostBonusDialogClosure7 implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure7(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (hostDialog.dialog != null) {
            hostDialog.dialog.dismiss();
        }
    }
}
