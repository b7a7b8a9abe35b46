package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;

final class BonusSettingDialogRecordPanelAnimListener implements Animator.AnimatorListener {
    final BonusSettingDialog dialog;

    BonusSettingDialogRecordPanelAnimListener(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Switches to panel 1 at the start and blocks further animation until the end resets the
     * flags.
     */
    public final void onAnimationStart(Animator animation) {
        dialog.currentPanel = 1;
        dialog.animationReady = false;
        dialog.updateTitleBar();
    }

    public final void onAnimationEnd(Animator animation) {
        dialog.animationRunning = false;
        dialog.animationReady = true;
        // The record view is laid out again once it has settled in its final position.
        dialog.recordView.requestLayout();
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationRepeat(Animator animation) {
    }
}
