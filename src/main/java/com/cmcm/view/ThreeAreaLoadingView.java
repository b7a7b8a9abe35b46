/*
 * Spins the whole frame continuously, one full turn every 1200 ms at constant speed, while it is
 * visible. The rotation animator is built once in onFinishInflate, started when visibility becomes
 * VISIBLE, and ended when the view is hidden or detached from its window.
 */
package com.cmcm.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class ThreeAreaLoadingView extends FrameLayout {
    private static final String TAG = "ThreeAreaLoadingView";

    protected ThreeAreaLoadingView() {
        super(null);
    }

    public ThreeAreaLoadingView(Context context) {
        super(context);
        // A view created in code is not inflated, so onFinishInflate is called directly here to
        // build the animator. The attribute constructor relies on the framework's call after
        // inflation instead.
        onFinishInflate();
    }

    public ThreeAreaLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ObjectAnimator animator;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (animator == null){
            // This animates the view's rotation property by name, from 0 to 360 degrees.
            animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1200);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
        }

    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The reported visibility may come from an ancestor passed as changedView, so hiding a
        // parent also stops the spin. The running check stops a repeated VISIBLE notice from
        // restarting the turn at zero.
        if (visibility == View.VISIBLE){
            if (animator != null && !animator.isRunning()){
                animator.start();
            }
        } else{
            cancelAnimation();
        }
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()){
            animator.end();
        }
    }
}
