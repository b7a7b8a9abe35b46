package com.cmcm.letter.view.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.LogUtils;

/**
 * Tracks the scroll position of the chat list to gate pull-to-refresh and hide the input panels.
 */
final class LetterChatActChatListScrollListener extends RecyclerView.OnScrollListener {
    final LetterChatAct outer;

    LetterChatActChatListScrollListener(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        LogUtils.log();
        // The dx argument is reused to hold the top of the last visible child, and an empty list
        // counts as 0.
        i = 0;
        if (!(recyclerView == null || recyclerView.getChildCount() == 0)) {
            i = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getTop();
        }
        // Refresh is enabled only when that top is at or below the list's top edge.
        this.outer.refreshLayout.setEnabled(i >= 0);
        // Scrolls larger than 2dp vertically hide the input panels, so small jitters are ignored.
        if (Math.abs(i2) > DimenUtils.dpToPx(2.0f)) {
            this.outer.hideInputPanels(true);
        }
        if (recyclerView != null) {
            // The layout manager is assumed to be a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.findFirstVisibleItemPosition();
                this.outer.adapter.lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        }
    }
}
