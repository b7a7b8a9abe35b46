/*
 * Spaces the cells of a three-column grid. Each single-span cell gets a bottom gap of
 * LARGE_SPACING, and the gap between adjacent cells totals SMALL_SPACING. Edge columns stay flush
 * with the list's sides, and full-width or multi-span items get no offsets.
 */
package com.cmcm.user.account;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;

public class UploadPhotoItemOffsetDecoration extends RecyclerView.ItemDecoration {
    public static final int SMALL_SPACING = DimenUtils.dp2px(4.0f);
    public static final int LARGE_SPACING = DimenUtils.dp2px(12.0f);

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams layoutParams2 = (GridLayoutManager.LayoutParams) layoutParams;
            // Column 0 keeps its left edge at 0 and column 1 is inset on both sides. Every other
            // index is flush right, so two neighbours together leave SMALL_SPACING between them.
            // With an odd pixel value such as 9, integer halving gives 4 per side and a gap of 8.
            if (layoutParams2.getSpanSize() == 1) {
                int spanIndex = layoutParams2.getSpanIndex();
                if (spanIndex == 0) {
                    rect.left = 0;
                    rect.right = SMALL_SPACING / 2;
                    rect.bottom = LARGE_SPACING;
                } else if (spanIndex == 1) {
                    rect.left = SMALL_SPACING / 2;
                    rect.right = SMALL_SPACING / 2;
                    rect.bottom = LARGE_SPACING;
                } else {
                    rect.left = SMALL_SPACING / 2;
                    rect.right = 0;
                    rect.bottom = LARGE_SPACING;
                }
            }
        }
    }
}
