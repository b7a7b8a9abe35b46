/*
 * A GridLayoutManager whose three constructors hand their arguments straight to the superclass.
 * Its one change is that an IndexOutOfBoundsException thrown while laying out children is printed
 * and swallowed rather than propagated.
 */
package com.cmcm.user.World.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VideoWorldGridLayout extends GridLayoutManager {

    public VideoWorldGridLayout(Context context, int spanCount) {
        super(context, spanCount);
    }

    public VideoWorldGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VideoWorldGridLayout(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; when it occurs, the pass stops wherever the
        // superclass had got to, and other exceptions still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
