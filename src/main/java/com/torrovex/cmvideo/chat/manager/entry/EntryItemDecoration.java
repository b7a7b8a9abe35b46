package com.torrovex.cmvideo.chat.manager.entry;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

/**
 * Spacing for the grids of entry buttons: every row after the first is set 12dp below the one
 * above it.
 */
public class EntryItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        if (position >= spanCount) {
            outRect.top = DimenUtils.dpToPx(12.0F);
        }
    }
}
