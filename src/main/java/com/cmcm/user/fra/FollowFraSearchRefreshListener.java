/*
 * Reruns the current search from one of the two refresh callbacks of a pull-to-refresh ListView;
 * callback a does nothing.
 */
package com.cmcm.user.fra;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class FollowFraSearchRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final FollowFra followFra;

    FollowFraSearchRefreshListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
        // searchRunnable stays null until a search has run, so b is ignored then; otherwise the
        // stored keyword is searched again with the flag set to true.
        if (this.followFra.searchRunnable != null) {
            FollowFra.runSearch(this.followFra, this.followFra.searchRunnable.keyword, true);
        }
    }
}
