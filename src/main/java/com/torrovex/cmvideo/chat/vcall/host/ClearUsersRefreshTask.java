/*
 * Posted to the dialog's handler by clearUsers, so refreshUserList runs on the handler's thread
 * after hostUsers has been emptied.
 */
package com.torrovex.cmvideo.chat.vcall.host;

final class ClearUsersRefreshTask implements Runnable {
    private final HostVCallListDialog dialog;

    ClearUsersRefreshTask(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.refreshUserList();
    }
}
