package com.torrovex.cmvideo.chat.bonus;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class BonusSettingDialogRecordPagingScrollListener extends RecyclerView.OnScrollListener {
    final BonusSettingDialog dialog;

    BonusSettingDialogRecordPagingScrollListener(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * When scrolling stops at the last item after a downward fling to the end, the footer is reset
     * and the next page is loaded.
     */
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Uses the last visible item, which may be only partly shown, despite the variable
            // name.
            int lastCompletelyVisibleItemPosition = llm.findLastVisibleItemPosition();
            if (lastCompletelyVisibleItemPosition == llm.getItemCount() - 1) {
                if (dialog.isPending) {
                    dialog.recordAdapter.loadState = 0;
                    dialog.recordAdapter.notifyItemChanged(lastCompletelyVisibleItemPosition);
                    dialog.loadRecordsIfIdle(); // 开始加载下一页
                }
            }
        }
    }

    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only downward motion that can no longer scroll further arms the next-page load; any
        // other scroll clears it.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            dialog.isPending = true;
        } else {
            dialog.isPending = false;
        }
    }
}
