package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Ends a slide: it clears the animating flag and runs a short 50 ms follow-up that hides the
 * slid-out view.
 */
final class BonusReceiveTaskDialogSlideEndListener implements Animator.AnimatorListener {
    final BonusReceiveTaskDialog dialog;
    final View view;
    final int width;

    BonusReceiveTaskDialogSlideEndListener(BonusReceiveTaskDialog bonusReceiveTaskDialog, View view, int i) {
        this.dialog = bonusReceiveTaskDialog;
        this.view = view;
        this.width = i;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    /**
     * A cancelled slide leaves animating as it was, because only onAnimationEnd clears it.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.dialog.animating = false;
        // A re-layout is requested after translation changes so recordView is measured at its
        // final position.
        this.dialog.recordView.requestLayout();
        this.view.clearAnimation();
        // The value runs 1 to 0, so the follow-up listener maps alpha 0 to 1 and translation width
        // to 0.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        alphaAnim.setDuration(50);
        alphaAnim.addUpdateListener(new FadeOutUpdateListener(this));
        alphaAnim.start();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
