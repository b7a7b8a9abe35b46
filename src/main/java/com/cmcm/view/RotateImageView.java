/*
 * Spins the image endlessly about its centre while it is attached and visible. Attaching or
 * becoming visible starts the rotation; detaching, or a visibility change that leaves either the
 * changed view or this view not visible, clears it. The animation object is built once after
 * inflation, or on first start if that has not happened.
 */
package com.cmcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    Animation animation;


    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here for inflated views; startRotation builds it for views created from code.
        buildAnimation();
    }

    private void buildAnimation() {
        // Two full turns about the view centre.
        animation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        // 720 degrees over 1200 ms with a linear interpolator turns at a steady 0.6 degrees per
        // millisecond, one full turn every 600 ms.
        animation.setDuration(3 * 400);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, so this view's own visibility is checked as well; a
        // visible parent over a hidden child still clears the spin.
        if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            startRotation();
        } else {
            clearAnimation();
        }
    }

    private void startRotation() {
        if (animation == null) {
            buildAnimation();
        }
        startAnimation(animation);
    }

}
