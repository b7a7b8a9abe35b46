/*
 * ImageView for a camera focus indicator. It records a focus point and the focus drawable's size,
 * and plays a chain of fade and scale animations. animateToState starts one state, and that
 * state's listener starts the next state when it ends normally. A call with 0 therefore runs
 * states 0 through 8, then reaches the default branch, which cancels and ends the chain.
 */
package com.cmcm.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CameraFocusView extends ImageView {
    /**
     * Set only through setFocusPosition and exposed for callers to read.
     */
    public int focusX;
    public int focusY;
    /**
     * The intrinsic size of the camera_auto_focus drawable, read once at construction and not
     * updated from the view's current drawable. A value of -1 means the drawable has no intrinsic
     * size.
     */
    public int drawableWidth;
    public int drawableHeight;

    public CameraFocusView(Context context) {
        super(context);
        loadDrawableSize();
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawableSize();
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawableSize();
    }

    @TargetApi(21)
    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDrawableSize();
    }

    private void loadDrawableSize() {
        Drawable drawable = getResources().getDrawable(com.cmcm.livesdk.R.drawable.camera_auto_focus);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
    }

    public final void setFocusPosition(int x, int y) {
        focusX = x;
        focusY = y;
    }

    /**
     * States: 0 grows, 1 shrinks, 2 settles at full size, 3 to 6 blink alpha between 0.5 and 1.0,
     * 7 grows again, 8 shrinks to nothing. A full chain from 0 takes 3×200 + 4×500 + 2×200 = 3000
     * ms.
     */
    public final void animateToState(int state) {
        FocusAnimatorListener listener = new FocusAnimatorListener(state);
        switch (state) {
            case 0:
                animate().scaleX(1.2f).scaleY(1.2f).alpha(0.5f).setDuration(200).setListener
                        (listener).start();
                break;
            case 1:
                animate().scaleX(0.9f).scaleY(0.9f).alpha(0.9f).setDuration(200).setListener
                        (listener).start();
                break;
            case 2:
                animate().scaleX(1.0f).scaleY(1.0f).alpha(0.9f).setDuration(200).setListener
                        (listener).start();
                break;
            case 3:
                animate().alpha(0.5f).setDuration(500).setListener(listener).start();
                break;
            case 4:
                animate().alpha(1.0f).setDuration(500).setListener(listener).start();
                break;
            case 5:
                animate().alpha(0.5f).setDuration(500).setListener(listener).start();
                break;
            case 6:
                animate().alpha(1.0f).setDuration(500).setListener(listener).start();
                break;
            case 7:
                animate().scaleX(1.2f).scaleY(1.2f).alpha(0.7f).setDuration(200).setListener
                        (listener).start();
                break;
            case 8:
                animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(200).setListener
                        (listener).start();
                break;
            // State 9, and any other value, falls here and cancels without starting anything, so
            // the chain ends.
            default:
                animate().cancel();
        }
    }

    final class FocusAnimatorListener implements Animator.AnimatorListener {
        /**
         * Always the state after the one this listener was created for.
         */
        private int nextState;
        private boolean cancelled;

        FocusAnimatorListener(int prevState) {
            nextState = prevState + 1;
        }

        @Override
        public final void onAnimationStart(Animator animation) {

        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // Animator calls onAnimationCancel before onAnimationEnd. The flag therefore stops a
            // cancelled animation from starting the next state.
            if (!cancelled) {
                animateToState(nextState);
            }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {

        }
    }
}
