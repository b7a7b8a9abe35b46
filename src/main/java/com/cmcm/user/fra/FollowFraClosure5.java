package com.cmcm.user.fra;

import android.widget.AbsListView;

/**
 * Same behaviour as FollowFraClosure2 for a second list: any scroll-state change moves the view to
 * KEYBOARD_CLOSE.
 */
final class FollowFraClosure5 implements AbsListView.OnScrollListener {
    final FollowFra followFra;

    FollowFraClosure5(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        FollowFra.access$5600(this.followFra, FollowFra.ViewState.KEYBOARD_CLOSE);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
