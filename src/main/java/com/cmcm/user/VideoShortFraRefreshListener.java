package com.cmcm.user;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards pull-to-refresh gestures from the swipe layout to the fragment's own refresh.
 */
final class VideoShortFraRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraRefreshListener(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onRefresh() {
        this.fragment.refresh();
    }
}
