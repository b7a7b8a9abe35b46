/*
 * Adds spacing around single-span items of a GridLayoutManager grid and mirrors the sides in
 * right-to-left layouts. Views without grid layout params, or with a span size other than one, get
 * no offsets.
 */
package com.cmcm.cmlive.activity;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.util.LanguageUtil;

public class FeatureItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 2;
    private int spacing;

    public FeatureItemOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int i;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null && (layoutParams instanceof GridLayoutManager.LayoutParams)) {
            GridLayoutManager.LayoutParams layoutParams2 = (GridLayoutManager.LayoutParams) layoutParams;
            // With spacing 16, the start-side column gets left 16, right 8 and top 16. The other
            // column gets left 8, right 16 and top 16. The two inner halves add up to 16, the same
            // as the outer edges.
            if (layoutParams2.getSpanSize() == 1) {
                recyclerView.getChildAdapterPosition(view);
                if (layoutParams2.getSpanIndex() == 0) {
                    if (!LanguageUtil.isRtlLayout()) {
                        rect.left = this.spacing;
                        rect.right = this.spacing / 2;
                        rect.top = this.spacing;
                        return;
                    }
                } else if (LanguageUtil.isRtlLayout()) {
                    rect.left = this.spacing;
                    rect.right = this.spacing / 2;
                    rect.top = this.spacing;
                    return;
                }
                // Shared tail for the end-side column: half spacing on the left here, with the
                // full spacing on the right set after the branches.
                rect.left = this.spacing / 2;
                i = this.spacing;
            } else {
                return;
            }
        } else {
            return;
        }
        rect.right = i;
        rect.top = this.spacing;
    }
}
