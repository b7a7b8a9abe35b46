package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the content-to-record transition when the view animation it is attached to begins;
 * nothing happens on end or repeat.
 */
final class BonusReceiveTaskDialogContentToRecordAnimListener implements Animation.AnimationListener {
    final BonusReceiveTaskDialog dialog;

    BonusReceiveTaskDialogContentToRecordAnimListener(BonusReceiveTaskDialog bonusReceiveTaskDialog) {
        this.dialog = bonusReceiveTaskDialog;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(this.dialog.bonusRoot, View.ALPHA, new float[]{1.0f, 0.0f});
        // Each fade lasts 250 ms and they run one after the other, so the whole transition takes
        // 500 ms.
        fadeOutAnim.setDuration(250L);
        fadeOutAnim.addUpdateListener(new ContentToRecordUpdateListener(this));
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this.dialog.recordView, View.ALPHA, new float[]{0.0f, 1.0f});
        fadeInAnim.setDuration(250L);
        AnimatorSet set = new AnimatorSet();
        // Sequential order matters: content must reach alpha 0 and be hidden before recordView
        // fades in.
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
