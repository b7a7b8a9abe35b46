/*
 * Insets single-span grid cells so neighbouring columns get even gaps. Only items with
 * GridLayoutManager params and span size 1 are inset; others get no offsets. The outer edge gets
 * the full spacing, the inner edge half, and the bottom the full spacing, with span index 0 on the
 * left in left-to-right layouts and on the right in right-to-left ones.
 */
package com.cmcm.cmlive.activity;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.LanguageUtil;

public class BottomItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * One dp converted to pixels once, at class load. Example: if that is 3 px, the outer side
     * gets 3 and the inner side 3 / 2 = 1 by integer division.
     */
    public static final int spacing = DimenUtils.dpToPx(1.0F);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) layoutParams;
        int spanSize = params.getSpanSize();

        if (spanSize != 1) { //全屏
            return;
        }
        boolean isFirst;

        if (params.getSpanIndex() == 0) { //左边一列
            isFirst = !LanguageUtil.isRtlLayout();
        } else {
            isFirst = LanguageUtil.isRtlLayout();
        }

        if (isFirst) {
            outRect.left = spacing;

            outRect.right = spacing / 2;
        } else {
            outRect.left = spacing / 2;

            outRect.right = spacing;
        }

        outRect.bottom = spacing;
    }
}
