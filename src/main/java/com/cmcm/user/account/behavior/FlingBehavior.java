/*
 * Snaps an AppBarLayout open or shut on a fast nested fling. A GestureDetector fed from
 * onInterceptTouchEvent records the vertical velocity of the last fling in mVelocityY.
 * onNestedPreFling uses that value to fix the sign of the incoming fling, then expands or
 * collapses the bar past 500 in either direction. animateOffsetTo moves the bar's offset to a
 * target using one reused 100 ms linear animator, and handleCollapse and handleExpand decide from
 * the RecyclerView's first child when to call it. An optional listener receives every intercepted
 * touch event.
 */
package com.cmcm.user.account.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FlingBehavior extends AppBarLayout.Behavior {

    private static final int DEFAULT_APPBAR_ANIM_DURATION = 100;
    private OnMotionEventListener mListener;

    /**
     * Written only by the detector's onFling and read by onNestedPreFling. It keeps the last fling
     * until the next one and is 0 before any fling.
     */
    float mVelocityY;

    ValueAnimator mAnimator;
    GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            // onInterceptTouchEvent ignores the detector's return value; only the stored velocity
            // matters.
            FlingBehavior.this.mVelocityY = velocityY;
            return false;
        }
    });

    public interface OnMotionEventListener {
        void onMotionEvent(MotionEvent motionEvent);
    }

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, appBarLayout, view, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, float velocityX, float velocityY) {
        // The sign is flipped when it disagrees with the last fling seen by the gesture detector.
        float velocity = velocityY;
        if (this.mVelocityY < 0.0f ? velocityY > 0.0f : velocityY < 0.0f) {
            velocity *= -1.0f;
        }
        // After the flip, the value carries the sign of the last detector fling, with 0 counted as
        // positive. Example: mVelocityY -800 and velocityY 1200 give -1200, which collapses the
        // bar; mVelocityY 0 and velocityY -700 give 700, which expands it. Values within ±500
        // leave the bar alone, and the superclass still receives the unflipped velocityY.
        if (velocity < -500.0f) {
            appBarLayout.setExpanded(false);
        } else if (velocity > 500.0f) {
            appBarLayout.setExpanded(true);
        }
        return super.onNestedPreFling(coordinatorLayout, appBarLayout, view, velocityX, velocityY);
    }

    private void handleCollapse(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View view) {
        int abs = Math.abs(getTopAndBottomOffset());
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Collapses only when the bar is not already fully collapsed (offset magnitude below the
        // total scroll range) and the list's first child has an adapter position of at least 0.
        if (abs < totalScrollRange && (view instanceof RecyclerView)) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) >= 0) {
                animateOffsetTo(coordinatorLayout, appBarLayout, -totalScrollRange);
            }
        }
    }

    private boolean handleExpand(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View view, float velocityX, float velocityY) {
        int abs = Math.abs(getTopAndBottomOffset());
        if (abs >= appBarLayout.getTotalScrollRange() || !(view instanceof RecyclerView)) {
            return false;
        }
        RecyclerView recyclerView = (RecyclerView) view;
        // Expands only when the first laid-out child is adapter position 0, meaning the list shows
        // its top. Returning true reports that an expand animation was started.
        if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) != 0) {
            return false;
        }
        animateOffsetTo(coordinatorLayout, appBarLayout, 0);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, MotionEvent motionEvent) {
        if (this.mListener != null) {
            this.mListener.onMotionEvent(motionEvent);
        }
        if (this.detector != null) {
            this.detector.onTouchEvent(motionEvent);
        }
        return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, motionEvent);
    }

    public void animateOffsetTo(CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, int offset) {
        int topAndBottomOffset = getTopAndBottomOffset();
        // When the bar is already at the target, any running animation is cancelled so it cannot
        // move the bar away again.
        if (topAndBottomOffset == offset) {
            if (this.mAnimator != null && this.mAnimator.isRunning()) {
                this.mAnimator.cancel();
            }
            return;
        } else if (this.mAnimator == null) {
            // The animator is created once and reused. Its update listener keeps the AppBarLayout
            // passed on this first call and requests that bar's layout after each offset step.
            this.mAnimator = new ValueAnimator();
            this.mAnimator.setInterpolator(new LinearInterpolator());
            this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    FlingBehavior.this.setTopAndBottomOffset(((Integer) valueAnimator.getAnimatedValue()).intValue());
                    appBarLayout.requestLayout();
                }
            });
        } else {
            // Cancelling first lets a new target replace a running animation, which then restarts
            // from the current offset.
            this.mAnimator.cancel();
        }
        this.mAnimator.setDuration(100L);
        this.mAnimator.setIntValues(topAndBottomOffset, offset);
        this.mAnimator.start();
    }

    public void setOnMotionEventListener(OnMotionEventListener onMotionEventListener) {
        this.mListener = onMotionEventListener;
    }
}
