/*
 * Closes FollowFra's keyboard whenever the search result list changes scroll state, whether
 * scrolling starts, flings or stops; per-frame onScroll updates are ignored.
 */
package com.cmcm.user.fra;

import android.widget.AbsListView;

final class FollowFraSearchResultScrollListener implements AbsListView.OnScrollListener {
    final FollowFra followFra;

    FollowFraSearchResultScrollListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        FollowFra.applyViewState(this.followFra, FollowFra.ViewState.KEYBOARD_CLOSE);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
