package com.ixvatra.security.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Limits the scroll view's height to 60% of the screen height minus 140dp.
 */
final class MyAlertControllerClosure3 implements ViewTreeObserver.OnGlobalLayoutListener {
    final MyAlertController controller;

    MyAlertControllerClosure3(MyAlertController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGlobalLayout() {
        View childView = controller.scrollView.getChildAt(0);
        if (childView != null) {
            int lh = childView.getHeight();
            final float d = com.cmcm.live.utils.DimenUtils.getScreenHeight();
            final float r = (float) 0.60;
            // 不能超过屏幕60%
            float max = (d * r) - com.cmcm.live.utils.DimenUtils.dpToPx(140.0F);
            if (lh > max) {
                lh = (int) max;
            }
            // Runs on every global layout; the height is set again each time.
            com.cmcm.live.utils.DimenUtils.setViewHeight(controller.scrollView, lh);
        }

    }
}
