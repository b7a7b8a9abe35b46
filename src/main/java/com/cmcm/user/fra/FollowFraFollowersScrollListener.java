package com.cmcm.user.fra;

import android.widget.AbsListView;

/**
 * Same behaviour as FollowFraSearchResultScrollListener for a second list: any scroll-state change moves the view to
 * KEYBOARD_CLOSE.
 */
final class FollowFraFollowersScrollListener implements AbsListView.OnScrollListener {
    final FollowFra followFra;

    FollowFraFollowersScrollListener(FollowFra followFra) {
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
