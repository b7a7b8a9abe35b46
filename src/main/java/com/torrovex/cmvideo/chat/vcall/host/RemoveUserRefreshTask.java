/*
 * Posted to the dialog's handler by removeUser, so refreshUserList runs on the handler's thread
 * after matching hostUsers entries are gone.
 */
package com.torrovex.cmvideo.chat.vcall.host;

final class RemoveUserRefreshTask implements Runnable {

    private final HostVCallListDialog dialog;

    RemoveUserRefreshTask(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.refreshUserList();
    }
}
