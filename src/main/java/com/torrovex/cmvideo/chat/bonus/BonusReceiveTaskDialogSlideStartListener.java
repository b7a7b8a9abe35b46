package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the animated view visible and sets the dialog's animating flag as the animation starts.
 */
final class BonusReceiveTaskDialogSlideStartListener extends AnimatorListenerAdapter {
    final BonusReceiveTaskDialog dialog;
    final View view;

    BonusReceiveTaskDialogSlideStartListener(BonusReceiveTaskDialog bonusReceiveTaskDialog, View view) {
        this.dialog = bonusReceiveTaskDialog;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        this.view.setVisibility(View.VISIBLE);
        // This stays true until a matching end listener clears it; nothing here resets it on
        // cancel.
        this.dialog.animating = true;
    }
}
