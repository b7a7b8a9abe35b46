package com.torrovex.cmvideo.chat.gift;

import android.content.DialogInterface;

/**
 * Drops the web view and dialog references on dismiss so the next open builds them again.
 */
public final class HostBonusDialogClosure3 implements DialogInterface.OnDismissListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure3(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        HostBonusDialog.HostBonusInterface hostInterface = hostDialog.callback;
        HostBonusDialog.access$5500(hostDialog);
        HostBonusDialog.access$5600(hostDialog);
    }
}
