/*
 * Calls onLoadMore on each scroll that leaves the list able to move up but not down, that is, at
 * the bottom of content taller than the view; it can fire on several scroll callbacks in a row.
 */
package com.cmcm.letter.view.ui;

import android.support.v7.widget.RecyclerView;

public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    public abstract void onLoadMore();
}
