/*
 * Applies the same sign-corrected fling test as FlingBehavior, but to an app bar outside the
 * layout this behavior is attached to. On each pre-fling it lazily finds the nearest
 * CoordinatorLayout above the given one, then that ancestor's first AppBarLayout child, caching
 * each once found. A fling past 500 either way then collapses or expands that bar, and nothing
 * happens while the bar is not found. The velocity sign comes from the last fling seen by a
 * GestureDetector fed in onInterceptTouchEvent.
 */
package com.cmcm.user.account.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class GameFlingBehavior extends AppBarLayout.Behavior {

    private float mVelocityY;

    private CoordinatorLayout mParentCoordinatorLayout;

    private AppBarLayout mParentAppBarLayout;

    private CoordinatorLayout.Behavior mParentBehavior;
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
            GameFlingBehavior.this.mVelocityY = velocityY;
            return false;
        }
    });

    public GameFlingBehavior() {
    }

    public GameFlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, appBarLayout, view, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, float velocityX, float velocityY) {
        // The fling expands or collapses the app bar of the enclosing coordinator layout.
        float velocity = velocityY;
        // The corrected value takes the sign of the last detector fling. For example, mVelocityY
        // 600 and velocityY -900 give 900, which expands the outer bar. The superclass still
        // receives the raw velocityY.
        if (this.mVelocityY < 0.0f ? velocityY > 0.0f : velocityY < 0.0f) {
            velocity *= -1.0f;
        }
        // Order matters here: the app bar lookup reads mParentCoordinatorLayout, which the first
        // call fills.
        ensureParentCoordinatorLayout(coordinatorLayout);
        ensureParentAppBarLayout();
        if (velocity < -500.0f) {
            if (this.mParentAppBarLayout != null) {
                this.mParentAppBarLayout.setExpanded(false);
            }
        } else if (velocity > 500.0f && this.mParentAppBarLayout != null) {
            this.mParentAppBarLayout.setExpanded(true);
        }
        return super.onNestedPreFling(coordinatorLayout, appBarLayout, view, velocityX, velocityY);
    }

    private void ensureParentCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        if (this.mParentCoordinatorLayout == null) {
            // The search starts at the given layout's parent, so that layout itself is never
            // chosen. If no ancestor is a CoordinatorLayout, the field stays null and the walk
            // repeats on the next fling.
            for (ViewParent viewParent = (ViewParent) coordinatorLayout.getParent(); viewParent != null; viewParent = (ViewParent) viewParent.getParent()) {
                if (viewParent instanceof CoordinatorLayout) {
                    this.mParentCoordinatorLayout = (CoordinatorLayout) viewParent;
                    return;
                }
            }
        }
    }

    private void ensureParentAppBarLayout() {
        if (this.mParentAppBarLayout == null && this.mParentCoordinatorLayout != null) {
            int childCount = this.mParentCoordinatorLayout.getChildCount();
            // Takes the first AppBarLayout child in index order. A miss leaves the field null, so
            // the scan runs again on a later fling.
            for (int i = 0; i < childCount; i++) {
                View childAt = this.mParentCoordinatorLayout.getChildAt(i);
                if (childAt != null && (childAt instanceof AppBarLayout)) {
                    this.mParentAppBarLayout = (AppBarLayout) childAt;
                    return;
                }
            }
        }
    }

    private void ensureParentBehavior() {
        if (this.mParentBehavior == null && this.mParentAppBarLayout != null) {
            // The cast relies on the app bar being a direct child of mParentCoordinatorLayout,
            // which is how ensureParentAppBarLayout finds it. Once read, the behavior is cached.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mParentAppBarLayout.getLayoutParams();
            if (layoutParams != null) {
                this.mParentBehavior = layoutParams.getBehavior();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, MotionEvent motionEvent) {
        // Every intercepted event reaches the detector before the superclass sees it, so
        // mVelocityY holds the latest fling by the time a nested fling arrives.
        if (this.detector != null) {
            this.detector.onTouchEvent(motionEvent);
        }
        return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, motionEvent);
    }
}
