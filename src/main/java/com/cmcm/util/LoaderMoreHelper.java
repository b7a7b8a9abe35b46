package com.cmcm.util;

import android.support.v7.widget.RecyclerView;

public class LoaderMoreHelper {

    /**
     * Returns false for a null view, so callers can pass a view that may already be gone.
     */
    public static boolean isNearBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        System.currentTimeMillis();
        final int range = recyclerView.computeVerticalScrollRange();
        System.currentTimeMillis();
        final int offset = recyclerView.computeVerticalScrollOffset();
        System.currentTimeMillis();
        final int extent = recyclerView.computeVerticalScrollExtent();
        System.currentTimeMillis();
        // True once at most two viewport heights of content remain from the current scroll position
        return range - offset <= extent * 2;
    }
}
