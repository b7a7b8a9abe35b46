/*
 * Applies one page of apply-list results to the dialog's applyUsers on the handler's thread, then
 * redraws the apply view and calls refreshList.i() when refreshList exists.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;

final class ApplyDataRunnable implements Runnable {

    private final HostVCallListDialogApplyPageListener listener;
    private final ApplyListData applyData;

    ApplyDataRunnable(HostVCallListDialogApplyPageListener listener, ApplyListData data) {
        this.listener = listener;
        this.applyData = data;
    }

    @Override
    public final void run() {
        // A null result or null list empties applyUsers when replaceAll is set and leaves it
        // untouched otherwise; in both cases the view is still redrawn below.
        if ((this.applyData != null) && (this.applyData.applyList != null)) {
            if (this.listener.replaceAll) {
                // In replace mode the dialog takes the result's own list object as applyUsers, so
                // later merges add to that same list.
                this.listener.dialog.applyUsers = this.applyData.applyList;
            } else {
                // Merge mode appends only users not already present, judged by
                // ApplyUserInfo.equals through indexOf; e.g. existing [A, B] plus page [B, C]
                // gives [A, B, C].
                for (GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo : this.applyData.applyList) {
                    if (this.listener.dialog.applyUsers.indexOf(applyUserInfo) < 0) {
                        this.listener.dialog.applyUsers.add(applyUserInfo);
                    }
                }
            }
        } else if (this.listener.replaceAll) {
            this.listener.dialog.applyUsers.clear();
        }
        // The redraw runs after the list update so the view shows the new contents.
        HostVCallListDialog.refreshApplyViewWithData(this.listener.dialog);
        if (this.listener.dialog.refreshList != null) {
            this.listener.dialog.refreshList.i();
        }
    }
}
