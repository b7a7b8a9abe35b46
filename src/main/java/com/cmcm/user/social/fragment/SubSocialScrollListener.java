/*
 * Ties impression reporting to scrolling. When the list comes to rest a report is scheduled, and
 * any other scroll state cancels the pending one, so items are counted only after scrolling stops.
 */
package com.cmcm.user.social.fragment;

import android.support.v7.widget.RecyclerView;

final class SubSocialScrollListener extends RecyclerView.OnScrollListener {

    final SubSocialFragment fragment;

    SubSocialScrollListener(SubSocialFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING both take the cancel branch.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // imp
            fragment.scheduleReport(true);
        } else {
            // cancel imp
            fragment.scheduleReport(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
