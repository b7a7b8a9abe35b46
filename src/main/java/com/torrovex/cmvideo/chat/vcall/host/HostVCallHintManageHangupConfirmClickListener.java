/*
 * Confirm-button handler for a hang-up prompt: it clears the owner's hang-up dialog, posts message
 * 0 carrying hangupUserId to the owner's handler, then reapplies the owner's view visibility.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.content.DialogInterface;

final class HostVCallHintManageHangupConfirmClickListener implements DialogInterface.OnClickListener {
    final HostVCallHintManage owner;

    HostVCallHintManageHangupConfirmClickListener(HostVCallHintManage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        HostVCallHintManage.clearHangupDialog(owner);
        owner.handler.sendMessage(owner.handler.obtainMessage(0, owner.hangupUserId));
        owner.updateViewVisibility(owner.viewsHidden);
    }
}
