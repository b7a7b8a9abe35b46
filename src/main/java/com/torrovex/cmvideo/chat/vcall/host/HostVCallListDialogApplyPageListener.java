/*
 * Receives apply-list query results and posts them to the dialog's handler wrapped in
 * ApplyDataRunnable, which reads replaceAll and dialog from this object.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgr;

final class HostVCallListDialogApplyPageListener implements GroupliveDataMgr.QueryDataListener {

    final boolean replaceAll;
    final HostVCallListDialog dialog;

    HostVCallListDialogApplyPageListener(HostVCallListDialog dialog, boolean replace) {
        this.dialog = dialog;
        this.replaceAll = true;
    }

    @Override
    public final void onDataLoaded(ApplyListData data) {
        // Posting moves the list update and redraw onto the handler's thread instead of running
        // them in the caller's.
        this.dialog.handler.post(new ApplyDataRunnable(this, data));
    }
}
