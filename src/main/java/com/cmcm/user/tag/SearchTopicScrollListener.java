/*
 * Watches the topic grid's scroll state to record that the user scrolled, close the popup and
 * request the next page when the last item is visible.
 */
package com.cmcm.user.tag;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class SearchTopicScrollListener extends RecyclerView.OnScrollListener {
    final SearchTopicAct activity;

    SearchTopicScrollListener(SearchTopicAct activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is the idle state, so the flag is set only when scrolling comes to rest.
        if(newState == 0) {
            SearchTopicAct.markScrolled(this.activity);
        }

        if(null != this.activity.popupWindow) {
            this.activity.popupWindow.dismiss();
        }

        // The cast works because SearchTopicAct installs a GridLayoutManager, which extends
        // LinearLayoutManager.
        int lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int lastItemPos = recyclerView.getLayoutManager().getItemCount() - 1;
        // reached the bottom: load the next page
        if(this.activity.hasNextPage && lastVisiblePosition == lastItemPos) {
            this.activity.searchAdapter.loadState = 0;
            this.activity.searchAdapter.notifyDataSetChanged();
            this.activity.onClose();
        }

    }
}
