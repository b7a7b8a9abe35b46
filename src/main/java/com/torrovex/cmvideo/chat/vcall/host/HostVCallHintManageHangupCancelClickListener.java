package com.torrovex.cmvideo.chat.vcall.host;

import android.content.DialogInterface;

/**
 * Button handler that only calls the manager's clearHangupDialog.
 */
final class HostVCallHintManageHangupCancelClickListener implements DialogInterface.OnClickListener {
    final HostVCallHintManage owner;

    HostVCallHintManageHangupCancelClickListener(HostVCallHintManage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HostVCallHintManage.clearHangupDialog(owner);
    }
}
