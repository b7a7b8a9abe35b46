package com.torrovex.cmvideo.chat.vcall.host;

import android.content.DialogInterface;

/**
 * Dismiss handler that only calls the manager's clearHangupDialog.
 */
final class HostVCallHintManageHangupDialogDismissListener implements DialogInterface.OnDismissListener {
    final HostVCallHintManage owner;

    HostVCallHintManageHangupDialogDismissListener(HostVCallHintManage owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        HostVCallHintManage.clearHangupDialog(owner);
    }
}
