package com.cmcm.cmlive.activity.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cmcm.shortvideo.presenter.bo.BgmBO;

/**
 * Loads the next BGM page when the last item becomes visible.
 */
final class SoundEditFra$4 extends RecyclerView.OnScrollListener {
    final SoundEditFra fragment;

    SoundEditFra$4(SoundEditFra fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Requires the static sCounter (has next) to be nonzero and no load in progress, so each
        // page is requested once.
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && BgmBO.sCounter != 0 && !this.fragment.loadingBgm) {
            this.fragment.loadBgmPage();
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
