package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the secondary-to-content transition: secondaryView fades out over 250 ms, then content
 * fades in over 250 ms.
 */
final class BonusReceiveTaskDialogSecondaryToContentAnimListener implements Animation.AnimationListener {
    final BonusReceiveTaskDialog dialog;

    BonusReceiveTaskDialogSecondaryToContentAnimListener(BonusReceiveTaskDialog bonusReceiveTaskDialog) {
        this.dialog = bonusReceiveTaskDialog;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this.dialog.bonusRoot, View.ALPHA, new float[]{0.0f, 1.0f});
        fadeInAnim.setDuration(250L);
        fadeInAnim.addUpdateListener(new RecordToSecondaryUpdateListener(this));
        ObjectAnimator slideOutAnim = ObjectAnimator.ofFloat(this.dialog.webRoot, View.ALPHA, new float[]{1.0f, 0.0f});
        slideOutAnim.setDuration(250L);
        // Visibility is swapped when the fade-out ends, so content is visible before its own
        // fade-in starts.
        slideOutAnim.addListener(new RecordToSecondaryEndListener(this));
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(new Animator[]{slideOutAnim, fadeInAnim});
        set.start();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
