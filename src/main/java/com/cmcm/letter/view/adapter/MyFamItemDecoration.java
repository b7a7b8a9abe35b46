/*
 * Gives every RecyclerView item a fixed bottom offset of 8 dp, converted to pixels, so rows are
 * spaced evenly.
 */
package com.cmcm.letter.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class MyFamItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set, so items get no top or side offsets.
        outRect.bottom = DimenUtils.dpToPx(8.0f);
    }
}
