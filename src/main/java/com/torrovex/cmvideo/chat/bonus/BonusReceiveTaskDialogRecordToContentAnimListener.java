package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the record-to-content transition on view-animation start. The fade-out of recordView
 * plays first, then the content fade-in.
 */
final class BonusReceiveTaskDialogRecordToContentAnimListener implements Animation.AnimationListener {
    final BonusReceiveTaskDialog dialog;

    BonusReceiveTaskDialogRecordToContentAnimListener(BonusReceiveTaskDialog bonusReceiveTaskDialog) {
        this.dialog = bonusReceiveTaskDialog;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this.dialog.bonusRoot, View.ALPHA, new float[]{0.0f, 1.0f});
        fadeInAnim.setDuration(250L);
        fadeInAnim.addUpdateListener(new RecordToContentUpdateListener(this));
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(this.dialog.recordView, View.ALPHA, new float[]{1.0f, 0.0f});
        fadeOutAnim.setDuration(250L);
        // The end listener is on the fade-out, so the visibility swap happens at the 250 ms
        // midpoint, before content fades in.
        fadeOutAnim.addListener(new RecordToContentEndListener(this));
        AnimatorSet set = new AnimatorSet();
        // The set array order, not declaration order, decides playback: fadeOutAnim runs before
        // fadeInAnim.
        set.playSequentially(new Animator[]{fadeOutAnim, fadeInAnim});
        set.start();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
