/*
 * On any touch, collapses the activity's bottom input panel by calling setInputState(0). The call
 * is posted to the view's queue, so it runs after the current touch dispatch finishes. Returning
 * false lets the view go on handling the touch.
 */
package com.cmcm.dynamic.view.activity;

import android.view.MotionEvent;
import android.view.View;

final class DynamicDetailActivityCollapseInputTouchListener implements View.OnTouchListener {
    final DynamicDetailActivity activity;

    DynamicDetailActivityCollapseInputTouchListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.post(new Runnable() {
            @Override
            public final void run() {
                activity.bottomLayout.setInputState(0);
            }
        });
        return false;
    }
}
