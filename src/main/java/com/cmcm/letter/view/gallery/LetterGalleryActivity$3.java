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
    private boolean swiping;
    private int savedCustomViewVisibility;
    private int savedIndicatorVisibility;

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
        if(!swiping) {
            swiping = true;
            savedCustomViewVisibility = activity.customViewContainer.getVisibility();
            savedIndicatorVisibility = activity.indicatorLayout.getVisibility();
        }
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
        // Every lift reports a cancel, taps included; only a drag hid or faded anything.
        if(!swiping) {
            return;
        }
        // Restores the indicator under the same rules as onCreate, but only if it was showing
        // before the drag.
        if(activity.chatInfos.size() > 1 && savedIndicatorVisibility == View.VISIBLE) {
            activity.indicatorLayout.setVisibility(View.VISIBLE);
            if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.hideIndicator) {
                activity.indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                activity.indicatorLayout.setVisibility(View.GONE);
            }
        } else {
            activity.indicatorLayout.setVisibility(View.GONE);
        }
        activity.customViewContainer.setVisibility(savedCustomViewVisibility);
        swiping = false;
        activity.backgroundLayout.setAlpha(1.0F);
        // Back to the transparent bar that onCreate set.
        if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.fullScreen) {
            StatusBarUtil.setStatusBarAlpha(activity, 0);
        }
    }

    @Override
    public final void onSwipeDismiss() {
        activity.backgroundLayout.setAlpha(0.0F);
    }
}
