package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;

import com.live.royal.R;
import android.view.View;

/**
 * Countdown listener: input is locked while it runs, and the img_record tag records a cancel so
 * the next onAnimationEnd skips resuming.
 */
final class ShortVidFraCountDownAnimListener implements Animator.AnimatorListener {
    final ShortVidFra fragment;

    ShortVidFraCountDownAnimListener(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.fragment.animateFuncSwitch(false);
        this.fragment.generateButton.setClickable(false);
        this.fragment.recordButton.setEnabled(false);
        // gestureBusy stays true until onAnimationEnd clears it.
        this.fragment.gestureBusy = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.fragment.recordButton.setEnabled(true);
        this.fragment.countDownText.setText("");
        this.fragment.countDownText.setVisibility(View.GONE);
        this.fragment.filterAnimator = null;
        this.fragment.gestureBusy = false;
        Object tag = this.fragment.recordButton.getTag(R.id.img_record);
        // Only the exact Boolean.TRUE instance set by onAnimationCancel counts as cancelled; any
        // other tag value lets recording resume.
        if (tag == null || !(tag instanceof Boolean) || tag != Boolean.TRUE) {
            this.fragment.segmentReady = true;
            if (this.fragment.recordingActive) {
                this.fragment.resumeRecording();
            } else {
                this.fragment.initStickerButton();
            }
        } else {
            // Clears the cancel mark so the next countdown ends normally.
            this.fragment.recordButton.setTag(R.id.img_record, Boolean.FALSE);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.fragment.updateGenerateButton();
        this.fragment.animateFuncSwitch(true);
        // Android calls onAnimationEnd after a cancel; this tag tells that call not to resume
        // recording.
        this.fragment.recordButton.setTag(R.id.img_record, Boolean.TRUE);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
