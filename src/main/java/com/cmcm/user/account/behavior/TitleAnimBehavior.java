/*
 * Slides a title view along with an AppBarLayout sibling. setAnimPosition or the single setters
 * supply start and end coordinates. onDependentViewChanged then sets the child's y from how far
 * the app bar has moved and interpolates its x between the two positions, hiding it once it passes
 * the end y. The scroll listener gets onStartScroll on each change while the title is shown, and
 * onStopScroll with the end width while it is hidden.
 */
package com.cmcm.user.account.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TitleAnimBehavior extends BaseBehavior {

    private float mStartPositionX;

    private float mStartPositionY;

    private float mEndPositionX;
    private float mEndPositionY;
    private float mEndWidth;
    private float mStartWidth;
    private OnScrollChangeListener mListener;

    private float mDependencyHeight = 0.0f;

    public interface OnScrollChangeListener {
        void onStartScroll();

        void onStopScroll(float width);
    }

    public TitleAnimBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * onDependentViewChanged reads these values, and they stay 0 until set, so they must be
     * supplied before the app bar first moves.
     */
    public void setAnimPosition(float startX, float startY, float endX, float endY, float endWidth, float startWidth) {
        this.mStartPositionX = startX;
        this.mStartPositionY = startY;
        this.mEndPositionX = endX;
        this.mEndPositionY = endY;
        this.mEndWidth = endWidth;
        this.mStartWidth = startWidth;
    }

    public void setStartAnimPositionX(float startX) {
        this.mStartPositionX = startX;
    }

    public void setStartAnimPositionY(float startY) {
        this.mStartPositionY = startY;
    }

    public void setEndAnimPositionX(float endX) {
        this.mEndPositionX = endX;
    }

    public void setEndAnimPositionY(float endY) {
        this.mEndPositionY = endY;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        // This is called for each sibling checked, so the stored height belongs to the last view
        // passed in, whether or not it is an AppBarLayout.
        this.mDependencyHeight = dependency.getMeasuredHeight();
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
            }
        }
        // The title follows the app bar and slides from its start to its end position.
        float abs = this.mStartPositionY - Math.abs(dependency.getY());
        // Example with start (20, 300) and end (120, 100): an app bar y of -100 gives 200, so the
        // child sits at y 200. The fraction is (200-100)/(300-100) = 0.5, so x = 20 + 0.5 * 100 =
        // 70. At y 0 the value equals the start y, x is 20 and the width resets to wrap_content
        // (-2). At y -250 the value is 50, below the end, so the title is hidden.
        if (abs >= this.mEndPositionY) {
            if (this.mListener != null) {
                this.mListener.onStartScroll();
            }
            child.setVisibility(View.VISIBLE);
            if (abs == this.mStartPositionY) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                marginLayoutParams.width = -2;
                child.setLayoutParams(marginLayoutParams);
            }
            child.setY(abs);
            child.setX(this.mStartPositionX + ((1.0f - ((abs - this.mEndPositionY) / (this.mStartPositionY - this.mEndPositionY))) * (this.mEndPositionX - this.mStartPositionX)));
        } else {
            if (this.mListener != null) {
                this.mListener.onStopScroll(this.mEndWidth);
            }
            child.setVisibility(View.INVISIBLE);
        }
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    private float calcAlpha(float y) {
        // Maps y linearly from 1 at the start y to 0 at the end y, then clamps to [0,1]. With
        // start 300 and end 100, y 200 gives 0.5 and y 50 gives 0.
        float f2 = 1.0f - ((y - this.mStartPositionY) / (this.mEndPositionY - this.mStartPositionY));
        if (f2 <= 0.0f) {
            return 0.0f;
        }
        if (f2 >= 1.0f) {
            return 1.0f;
        }
        return f2;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        return super.onTouchEvent(coordinatorLayout, view, motionEvent);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mListener = onScrollChangeListener;
    }
}
