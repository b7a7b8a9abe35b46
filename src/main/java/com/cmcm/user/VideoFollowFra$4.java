package com.cmcm.user;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh reloads the whole feed content.
 */
final class VideoFollowFra$4 implements SwipeRefreshLayout.OnRefreshListener {
    final VideoFollowFra fragment;

    VideoFollowFra$4(VideoFollowFra fra) {
        this.fragment = fra;
    }

    @Override
    public final void onRefresh() {
        this.fragment.updateContent();
    }
}
