/*
 * Adds a uniform gap around items in a staggered grid. Full-span items get gaps only above and
 * below, so they reach both side edges.
 */
package com.cmcm.game.playground;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;

public class PlaygroundItemOffsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once when the class loads, from the display density at that moment.
     */
    public static final int spacing = DimenUtils.dpToPx(4.5f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views without staggered-grid params get no offsets from this decoration.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager
                    .LayoutParams) layoutParams;
            // Adjacent items each add their own spacing, so two neighbouring columns sit two
            // spacings apart, and the gap between rows works the same way.
            outRect.bottom = outRect.top = spacing;
            if (!sglp.isFullSpan()) {
                outRect.right = outRect.left = spacing;
            }
        }
    }
}
