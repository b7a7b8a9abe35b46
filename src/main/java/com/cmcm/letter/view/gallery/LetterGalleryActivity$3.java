package com.cmcm.letter.view.gallery;

import android.view.View;

import com.cmcm.letter.view.gallery.utils.StatusBarUtil;
import com.cmcm.letter.view.gallery.view.LetterGestureView;

/**
 * Fades the backdrop while a page is dragged away, and closes or restores the screen when the drag
 * ends.
 */
final class LetterGalleryActivity$3 implements LetterGestureView.OnSwipeListener {
    final LetterGalleryActivity activity;

    LetterGalleryActivity$3(LetterGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed() {
        activity.customViewContainer.setVisibility(View.GONE);
        activity.indicatorLayout.setVisibility(View.GONE);
        activity.backgroundLayout.setAlpha(0.0F);
        // No transition animation plays, because the drag itself served as the exit.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public final void onSwiping(float alpha) {
        activity.indicatorLayout.setVisibility(View.GONE);
        activity.customViewContainer.setVisibility(View.GONE);
        // Opacity falls linearly with drag distance: 250 gives 0.5, and 500 or more is clamped to
        // 0.3, so the backdrop never fully disappears mid-drag.
        float mAlpha = 1.0F - alpha / 500.0F;
        if(mAlpha < 0.3D) {
            mAlpha = 0.3F;
        }

        // A negative alpha would push the value above 1, so it is capped.
        if(mAlpha > 1.0F) {
            mAlpha = 1.0F;
        }

        activity.backgroundLayout.setAlpha(mAlpha);
        // The status bar follows the same fade, scaled to 0–255: 0.5 gives 127. This does not
        // happen in full-screen mode.
        if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.fullScreen) {
            StatusBarUtil.setStatusBarAlpha(activity, (int)(255.0F * mAlpha));
        }
    }

    @Override
    public final void onSwipeCancel() {
        // Restores the indicator under the same rules as onCreate. Unlike onCreate, it ignores
        // customView.
        if(activity.chatInfos.size() > 1) {
            activity.indicatorLayout.setVisibility(View.VISIBLE);
            if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.hideIndicator) {
                activity.indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                activity.indicatorLayout.setVisibility(View.GONE);
            }
        } else {
            activity.indicatorLayout.setVisibility(View.GONE);
        }
        activity.backgroundLayout.setAlpha(1.0F);
    }

    @Override
    public final void onSwipeDismiss() {
        activity.backgroundLayout.setAlpha(0.0F);
    }
}
