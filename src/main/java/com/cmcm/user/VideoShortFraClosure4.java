package com.cmcm.user;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Forwards pull-to-refresh gestures from the swipe layout to the fragment's own refresh.
 */
final class VideoShortFraClosure4 implements SwipeRefreshLayout.OnRefreshListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraClosure4(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onRefresh() {
        this.fragment.refresh();
    }
}
