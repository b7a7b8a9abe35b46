package com.torrovex.cmvideo.chat.vcall.host;

import android.content.DialogInterface;

/**
 * Dismiss handler that only calls the manager's access$7500.
 */
final class HostVCallHintManageClosure5 implements DialogInterface.OnDismissListener {
    final HostVCallHintManage owner;

    HostVCallHintManageClosure5(HostVCallHintManage owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        HostVCallHintManage.access$7500(owner);
    }
}
