/*
 * Drives the PK countdown image. Each repeat of the animation decrements the control's countdown
 * and shows the digit image for 3, 2 or 1. When the animation ends, the image is hidden and the PK
 * image animation starts.
 */
package com.cmcm.game.pkgame;

import android.animation.Animator;

import com.cmcm.livesdk.R;
import android.view.View;

final class PKGameUIControlCountdownAnimatorListener implements Animator.AnimatorListener {
    final PKGameUIControl control;

    PKGameUIControlCountdownAnimatorListener(PKGameUIControl control) {
        this.control = control;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.control.countDownImage.setVisibility(View.GONE);
        this.control.playPkImageAnimation();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        PKGameUIControl uiControl = this.control;
        // The decrement happens before the check, so starting from 4 the three repeats show 3, 2
        // and then 1. Any other value leaves the image as it is.
        uiControl.countdown--;
        int count = this.control.countdown;
        if (count == 1) {
            this.control.countDownImage.setImageResource(R.drawable.icon_uplive_count_1);
        } else if (count == 2) {
            this.control.countDownImage.setImageResource(R.drawable.icon_uplive_count_2);
        } else if (count == 3) {
            this.control.countDownImage.setImageResource(R.drawable.icon_uplive_count_3);
        }
    }
}
