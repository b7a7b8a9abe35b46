/*
 * A TextView that counts its displayed integer from the last reached target to a new one over 1.5
 * s. An ObjectAnimator drives setNumber, which rewrites the text on each frame. When the animation
 * ends or is cancelled, the text snaps to the target and that value becomes the start point for
 * the next change. Visibility changes, attach and detach all cancel a running animation, which
 * makes the text jump straight to its target.
 */
package com.cmcm.user.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class RollingTextView extends TextView {

    private ObjectAnimator animator;
    private long duration;

    private int number;
    int targetNumber;
    int lastNumber;

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextNumWithAnim(int newTotal) {

        // A request for the same target is ignored, even while an animation towards it is still
        // running.
        if (newTotal == targetNumber) {
            return;
        }

        if (animator != null) {
            // Cancelling runs onAnimationCancel before targetNumber changes, so lastNumber becomes
            // the old target. Example: during 0 to 100, a call with 150 snaps the text to 100 and
            // then animates from 100 to 150.
            animator.cancel();
        }

        targetNumber = newTotal;

        // animation length is fixed to 1.5 sec
        duration = 1500L;

        // The property name "number" is resolved by reflection to getNumber and setNumber.
        animator = ObjectAnimator.ofInt(RollingTextView.this, "number", lastNumber, targetNumber);
        animator.setDuration(duration);

        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {

            }

            @Override public void onAnimationEnd(Animator animator) {
                lastNumber = targetNumber;
                RollingTextView.this.setText("" + targetNumber);
            }

            @Override public void onAnimationCancel(Animator animator) {
                lastNumber = targetNumber;
                RollingTextView.this.setText("" + targetNumber);
            }

            @Override public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    public int getNumber() {
        return number;
    }

    /**
     * Used by the animator on every frame as well as by callers, and each call replaces the text
     * at once.
     */
    public void setNumber(int number) {
        this.number = number;
        setText(String.valueOf(number));
    }

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        // Cancelling here runs the cancel listener, which sets the text to the final target.
        super.onVisibilityChanged(changedView, visibility);
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
