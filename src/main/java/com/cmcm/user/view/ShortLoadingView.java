/*
 * Pulses a TextView by stretching it horizontally up to 20 times its width while fading it out,
 * restarting every 500ms until stopped. Each constructor builds the animator set through
 * initAnimators; startLoading and stopLoading toggle it, and the running flag makes repeated calls
 * to either one do nothing. Detaching from the window stops the animation.
 */
package com.cmcm.user.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;

public class ShortLoadingView extends TextView {

    private ArrayList<Animator> animators;
    private AnimatorSet animatorSet;

    private boolean running = false;

    public ShortLoadingView(Context context) {
        // This constructor also sets up the animators, so startLoading has an animatorSet to start.
        super(context);
        initAnimators();
    }

    public ShortLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    public ShortLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();
    }

    private void initAnimators() {
        animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to every child animator, so this 500ms governs both
        // animators below.
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animators = new ArrayList<>();

        // "ScaleX" and "Alpha" resolve to setScaleX and setAlpha by property name; with RESTART
        // each repeat jumps back to the start value of 1.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "ScaleX", 1, 20);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleAnimator.setDuration(500);

        animators.add(scaleAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "Alpha", 1, 0);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setDuration(500);

        animators.add(alphaAnimator);

        animatorSet.playTogether(animators);
    }

    public final void startLoading() {
        if (!running) {
            animatorSet.start();
            running = true;
        }
    }

    public final void stopLoading() {
        if (running) {
            animatorSet.end();
            running = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends the endlessly repeating animation and resets running, so startLoading can start it
        // again after the view is reattached.
        stopLoading();
    }
}
