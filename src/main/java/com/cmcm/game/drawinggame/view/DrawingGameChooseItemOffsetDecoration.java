/*
 * Spacing rule for grid items in the game-choice list: only children with a span size of 1 get
 * 10dp of space on the left and right and 27dp above them. Children that span several columns, or
 * that are not laid out by a GridLayoutManager, keep the offsets RecyclerView passes in.
 */
package com.cmcm.game.drawinggame.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;

public class DrawingGameChooseItemOffsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * Converted to pixels once, when the class is loaded.
     */
    public static final int horizontalSpacing = DimenUtils.dp2px(10.0F);
    public static final int topSpacing = DimenUtils.dp2px(27.0F);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof GridLayoutManager.LayoutParams)) {
            return;
        }

        GridLayoutManager.LayoutParams glm = (GridLayoutManager.LayoutParams)layoutParams;
        if (glm.getSpanSize() == 1) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            outRect.top = topSpacing;
        }
    }
}
