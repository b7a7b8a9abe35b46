/*
 * Connects the pull-to-refresh gestures of the apply list to a new apply-list query on the dialog.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class HostVCallListDialogApplyListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final HostVCallListDialog dialog;

    HostVCallListDialogApplyListRefreshListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.dialog.queryApplyList();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up issues the same request as pulling down; no page offset or cursor is passed
        // from here.
        this.dialog.queryApplyList();
    }
}
