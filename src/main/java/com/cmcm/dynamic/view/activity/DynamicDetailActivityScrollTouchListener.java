package com.cmcm.dynamic.view.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Like DynamicDetailActivityCollapseInputTouchListener, but the view first takes focus from the touch, then the panel
 * is collapsed on the next loop.
 */
final class DynamicDetailActivityScrollTouchListener implements View.OnTouchListener {
    final DynamicDetailActivity activity;

    DynamicDetailActivityScrollTouchListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.requestFocusFromTouch();
        v.post(new Runnable() {
            @Override
            public final void run() {
                activity.bottomLayout.setInputState(0);
            }
        });
        return false;
    }
}
