/*
 * Adds spacing around single-span cells in a RecyclerView grid. Each cell gets a full gap on top,
 * a full gap on its outer edge and half a gap toward its neighbour, so two neighbouring halves
 * make one full gap. Span 0 sits at the start edge, and the sides are mirrored for right-to-left
 * layouts. Every other span index is treated as the end column, which gives even gaps in a
 * two-span grid.
 */
package com.cmcm.cmlive.activity;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.LanguageUtil;

public class NearbyItemOffsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * One dp is converted to pixels once, at class load; halves use integer division, so 3 px
     * gives 1 px halves and 1 px gives 0.
     */
    public final static int spacing = DimenUtils.dpToPx(1.0F);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (!(lp instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) lp;
        // Cells spanning more than one column, and views without grid layout params, get no
        // offsets at all.
        if (layoutParams.getSpanSize() != 1) {
            return;
        }

        if (layoutParams.getSpanIndex() == 0) {
            if (LanguageUtil.isRtlLayout()) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
                outRect.top = spacing;
            }
        } else {
            if (LanguageUtil.isRtlLayout()) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
                outRect.top = spacing;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing;
                outRect.top = spacing;
            }
        }
    }
}
