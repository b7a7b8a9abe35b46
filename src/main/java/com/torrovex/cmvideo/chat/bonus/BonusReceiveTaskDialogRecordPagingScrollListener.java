package com.torrovex.cmvideo.chat.bonus;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that triggers paging when scrolling stops on the last row after a downward drag.
 */
final class BonusReceiveTaskDialogRecordPagingScrollListener extends RecyclerView.OnScrollListener {
    final BonusReceiveTaskDialog dialog;

    BonusReceiveTaskDialogRecordPagingScrollListener(BonusReceiveTaskDialog bonusReceiveTaskDialog) {
        this.dialog = bonusReceiveTaskDialog;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Zero is SCROLL_STATE_IDLE; paging is checked only once scrolling has fully stopped.
        if (newState == 0) {
            // This cast assumes a LinearLayoutManager; any other layout manager throws
            // ClassCastException.
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1 && this.dialog.atBottom) {
                // State 0 makes the footer row show its loading image before the next page is
                // requested.
                this.dialog.recordAdapter.loadState = 0;
                this.dialog.recordAdapter.notifyItemChanged(lastVisibleItem);
                this.dialog.startLoadingRecords();
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This string is built but never used.
        StringBuilder sb = new StringBuilder("onScrolled: dx : ").append(dx).append(" dy: ");
        sb.append(dy);
        // atBottom is true only for a downward scroll that can go no further. An upward or zero
        // move clears it, so an idle at the end without a final downward step does not page.
        if ((dy > 0) && !recyclerView.canScrollVertically(1)) {
            this.dialog.atBottom = true;
        } else {
            this.dialog.atBottom = false;
        }
    }
}
