/*
 * Smooth-scrolls a RecyclerView so the target lands at the offset PagerGridLayoutManager gives for
 * its position. Once the target is laid out, that x/y offset replaces the pending action, timed by
 * PagerConfig's speed.
 */
package com.cmcm.cmlive.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.SmoothScroller.Action;
import android.util.DisplayMetrics;
import android.view.View;

public class PagerGridSmoothScroller extends LinearSmoothScroller {

    private RecyclerView recyclerView;

    public PagerGridSmoothScroller(@NonNull RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
    }


    @Override
    public void onTargetFound(View targetView, RecyclerView.State state, Action action) {

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Without a layout manager no offset can be found, so the action is left as it was.
        if (layoutManager == null) {
            return;
        }

        if (layoutManager instanceof PagerGridLayoutManager) {

            PagerGridLayoutManager gridLayoutManager = (PagerGridLayoutManager) layoutManager;

            int targetPosition = recyclerView.getChildAdapterPosition(targetView);
            int[] sn = gridLayoutManager.getSnapOffset(targetPosition);

            int dx = sn[0];
            int dy = sn[1];

            "dx = ".concat(String.valueOf(dx));
            PagerConfig.logDx();

            "dy = ".concat(String.valueOf(dy));
            PagerConfig.logDx();

            // The time comes from the longer axis, so dx=300 and dy=-500 use 500 pixels. A zero
            // offset gives zero time and no update.
            final int time = calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy)));
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator);
            }

        }
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel: at 480 dpi, 60/480 = 0.125, so 1000 pixels take about 125 ms.
        return PagerConfig.getMillisecondsPerInch() / displayMetrics.densityDpi;
    }

}
