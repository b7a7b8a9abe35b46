/*
 * Hides the given image when its animation ends, but only while the activity is neither finishing
 * nor destroyed. The start and repeat callbacks do nothing.
 */
package com.cmcm.dynamic.view.activity;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.view.View;

final class DynamicDetailActivityHideImageAnimationListener implements Animation.AnimationListener {
    final DynamicDetailActivity activity;
    final ImageView view;

    DynamicDetailActivityHideImageAnimationListener(DynamicDetailActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!(activity.isFinishing() || activity.isDestroyed())) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
