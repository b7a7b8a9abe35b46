/*
 * SwipeRefreshLayout that decides whether the pull-to-refresh gesture may start by checking one
 * scrollable child, named by the scrollableChildId attribute. canChildScrollUp looks that child up
 * lazily. If it isn't found, the default check is used. Otherwise the check depends on the child's
 * type and the platform level. Nested scrolling is refused, and setEnabled only takes effect when
 * refresh has not been turned off through setRefreshEnable.
 */
package com.cmcm.user.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.cmcm.livesdk.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean refreshEnabled = true;
    private int scrollableChildId;
    private View scrollableChildView;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImprovedSwipeLayoutAttrs);
        this.scrollableChildId = a.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
        // Children are usually not attached yet during construction, so this often yields null;
        // canChildScrollUp retries the lookup.
        this.scrollableChildView = findViewById(this.scrollableChildId);
        a.recycle();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Returning false means this layout never takes part in nested scrolling started by its
        // children.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        // Lazy lookup; if the id is still unknown the view stays null and the default check is used.
        if (this.scrollableChildView == null) {
            this.scrollableChildView = findViewById(this.scrollableChildId);
        }
        if (this.scrollableChildView == null) {
            return super.canChildScrollUp();
        }
        // Below API 14 the check is manual: a list can scroll up if its first visible position is
        // past 0 or its first child sits above the top padding, e.g. top -10 with padding 0; other
        // views check getScrollY.
        if (Build.VERSION.SDK_INT < 14) {
            if (this.scrollableChildView instanceof AbsListView) {
                AbsListView absListView = (AbsListView) this.scrollableChildView;
                return absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return this.scrollableChildView.getScrollY() > 0;
            }
        } else if (this.scrollableChildView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) this.scrollableChildView;
            View child;
            if (recyclerView.getChildCount() > 0) {
                child = recyclerView.getChildAt(0);
                // The first item is fully shown at the top: the list cannot scroll up
                if (child != null && recyclerView.getChildAdapterPosition(child) == 0 && child.getTop() >= recyclerView.getPaddingTop()) {
                    return false;
                }
            }
        }
        // Direction -1 asks whether the child can scroll toward its top; true blocks the refresh
        // gesture.
        return ViewCompat.canScrollVertically(this.scrollableChildView, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setRefreshEnable(boolean refresh) {
        this.refreshEnabled = refresh;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The view ends up enabled only when both flags are true; setRefreshEnable(false) by
        // itself changes nothing until the next setEnabled call.
        super.setEnabled(this.refreshEnabled && enabled);
    }
}
