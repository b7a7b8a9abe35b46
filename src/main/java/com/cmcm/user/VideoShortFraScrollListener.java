package com.cmcm.user;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.util.LoaderMoreHelper;

final class VideoShortFraScrollListener extends RecyclerView.OnScrollListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraScrollListener(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // The raw scroll state is stored on the fragment, so 0 here means idle.
        this.fragment.exposurePos = i;
        // State 0 is idle: only then are positions read and the scroll treated as stopped.
        if (i == 0) {
            // Two slots are enough only while the staggered grid has at most two spans.
            int[] iArr = new int[2];
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(iArr);
            recyclerView.getLayoutManager().getItemCount();
            int[] iArr2 = new int[2];
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(iArr2);
            // Back at the top: let the staggered grid re-layout its spans
            if (iArr2[0] == 0 || iArr2[0] == 1) {
                this.fragment.layoutManager.invalidateSpanAssignments();
            }
            this.fragment.reportVisibleItems();
            this.fragment.scheduleReport(true);
            return;
        }
        // Any non-idle state, dragging or settling, marks the list as busy.
        this.fragment.scheduleReport(false);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        // Loading more is skipped while a load is running or while hasMore is set.
        if (!this.fragment.isLoading && !this.fragment.hasMore && LoaderMoreHelper.isNearBottom(this.fragment.recyclerView)) {
            Runnable loadMore = new Runnable() {
                @Override
                public final void run() {
                    // The adapter offset is reset and all items redrawn before the next page is
                    // requested.
                    fragment.adapter.lastCardPosition = 0;
                    fragment.adapter.notifyItemRangeChanged(0, fragment.adapter.getItemCount());
                    fragment.loadData(false, HomePageDataMgr.getInstance().getConfigVersion("22"));
                }
            };
            // Adapter changes are not allowed while the list computes its layout
            if (this.fragment.recyclerView.isComputingLayout()) {
                this.fragment.mainHandler.post(loadMore);
            } else {
                loadMore.run();
            }
        }
    }
}
