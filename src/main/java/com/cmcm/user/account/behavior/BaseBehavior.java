/*
 * A CoordinatorLayout behavior whose overrides all hand straight to the superclass, so by itself
 * it changes nothing. It serves as a base for behaviors such as TitleAnimBehavior, which override
 * only the callbacks they need.
 */
package com.cmcm.user.account.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * CoordinatorLayout uses the Context and AttributeSet constructor when a behavior is named in
     * layout XML, so subclasses inflated that way need it too.
     */
    public BaseBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        // The superclass result means no sibling counts as a dependency, so onDependentViewChanged
        // is never driven unless a subclass overrides this.
        return super.layoutDependsOn(coordinatorLayout, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        return super.onDependentViewChanged(coordinatorLayout, child, dependency);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(coordinatorLayout, view, motionEvent);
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
}
