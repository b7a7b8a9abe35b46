/*
 * Posted to the dialog's handler by addUser, so refreshUserList runs on the handler's thread after
 * hostUsers has changed.
 */
package com.torrovex.cmvideo.chat.vcall.host;

final class AddUserRefreshTask implements Runnable {

    private final HostVCallListDialog dialog;

    AddUserRefreshTask(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.refreshUserList();
    }
}
