package com.torrovex.cmvideo.chat.vcall.host;

import android.content.DialogInterface;

/**
 * Button handler that only calls the manager's access$7500.
 */
final class HostVCallHintManageClosure4 implements DialogInterface.OnClickListener {
    final HostVCallHintManage owner;

    HostVCallHintManageClosure4(HostVCallHintManage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HostVCallHintManage.access$7500(owner);
    }
}
