/*
 * Spaces out the items of a horizontal RecyclerView that uses a LinearLayoutManager. Each item
 * gets one spacing on its trailing side, and the first item also gets one on its leading side.
 * Gaps therefore appear before the first item, between items and after the last. In right-to-left
 * layouts the sides swap.
 */
package com.cmcm.search.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.LanguageUtil;

/**
 * Description 修饰横向列表的item
 */

public class HorizontalItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * The value is 1dp in pixels, computed once when the class loads.
     */
    public static final int DEFAULT_SPACING = DimenUtils.dpToPx(1.0F);

    private int spacing = DEFAULT_SPACING;

    public HorizontalItemOffsetDecoration(){}

    // 参数不影响间距，始终为1dp
    public HorizontalItemOffsetDecoration(byte variant) {
        this.spacing = DimenUtils.dpToPx(1.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Other layout managers get no offsets, because outRect is left unchanged.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        int pos=((LinearLayoutManager)lm).getPosition(view);

        //RTL修复
        if (LanguageUtil.isRtlLayout()) {
            if (pos == 0) {
                outRect.right = spacing;
            }
            outRect.left = spacing;
        }else {
            if (pos==0){
                outRect.left=spacing;
            }
            outRect.right=spacing;
        }
    }
}
