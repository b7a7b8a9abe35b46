/*
 * Adds spacing around single-span grid cells in a RecyclerView, based on each cell's span index.
 * Cells that span more than one column, or whose layout params are not grid params, get no
 * offsets, so outRect keeps whatever values it arrived with.
 */
package com.cmcm.cmlive.activity.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;

public class ReplayItemOffsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once from 10 / 2 = 5 dp through dp2px. Neighbouring cells each add SPACING / 2, so
     * the gap between two cells is about one SPACING, matching the outer edges. Integer division
     * rounds down, so an odd value such as 15 px gives halves of 7 and a 14 px gap.
     */
    public static final int SPACING = DimenUtils.dp2px(10f / 2);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
            .State state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams defaultParams =
                    (GridLayoutManager.LayoutParams) layoutParams;
            // Only single-span cells are adjusted. A full-width header or footer keeps zero
            // offsets.
            if (defaultParams.getSpanSize() == 1) {
                final int spanIndex = defaultParams.getSpanIndex();
                // Index 0 takes a full left edge. Index 1 is treated as a middle column. Every
                // other index is treated as the right edge, which fits a three-column grid.
                if (spanIndex == 0) {
                    outRect.left = SPACING;
                    outRect.right = SPACING / 2;
                    outRect.top = SPACING;
                } else if (spanIndex == 1) {
                    outRect.left = SPACING / 2;
                    outRect.right = SPACING / 2;
                    outRect.top = SPACING;
                } else {
                    outRect.left = SPACING / 2;
                    outRect.right = SPACING;
                    outRect.top = SPACING;
                }
            }
        }
    }
}
