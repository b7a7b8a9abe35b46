/*
 * A SwipeRefreshLayout that starts pull-to-refresh only on vertical drags. It decides whether
 * content can still scroll up from a child chosen by the scrollableChildId attribute.
 * onInterceptTouchEvent leaves horizontal drags to the children, onStartNestedScroll refuses
 * nested scrolling, and canChildScrollUp looks up the child lazily and checks its position.
 * setRefreshEnable and the overridden setEnabled together let callers veto enabling.
 */
package com.cmcm.search.view;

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

public class SearchSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Resource id read from the ImprovedSwipeLayoutAttrs styleable; 0 when the attribute is
     * absent.
     */
    private int scrollableChildId;
    private View scrollableChild;
    private boolean refreshEnabled = true;
    private float lastX;
    private float lastY;

    public SearchSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImprovedSwipeLayoutAttrs);
        scrollableChildId = a.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
        // Children may not be added yet during construction, so this can be null; canChildScrollUp
        // repeats the lookup.
        scrollableChild = findViewById(scrollableChildId);
        a.recycle();
    }

    public SearchSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move whose horizontal change is at least its vertical change, such as (0,0) to
                // (10,4), is never intercepted. lastX and lastY then keep the older point, so the
                // next move is measured from it.
                if (Math.abs(lastX - x) >= Math.abs(lastY - y)) {
                    return false;
                }
                lastX = x;
                lastY = y;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onStartNestedScroll(final View child, final View target, final int nestedScrollAxes) {
        return false;
    }

    @Override
    public boolean canChildScrollUp() {
        // Retry the lookup in case the child was added after construction; without a child the
        // base class decides.
        if (scrollableChild == null) {
            scrollableChild = findViewById(scrollableChildId);
        }
        if (scrollableChild == null) {
            return super.canChildScrollUp();
        }
        // Below API 14 an AbsListView counts as scrolled when it is past its first item or that
        // item's top sits above the top padding; any other view uses scrollY.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (scrollableChild instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) scrollableChild;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return scrollableChild.getScrollY() > 0;
            }
        }
        else {
            if (scrollableChild instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView)scrollableChild;
                if (recyclerView.getChildCount() > 0) {
                    View child = recyclerView.getChildAt(0);
                    if (child != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        // When the first laid-out child is adapter position 0 and its top is at or
                        // below the top padding, the list is treated as at its top. For example,
                        // top 8 with padding 8 gives false, which allows a refresh.
                        if (position == 0 && (child.getTop() >= recyclerView.getPaddingTop())) {
                            return false;
                        }
                    }
                }
            }
        }
        // Direction -1 asks whether the child can still scroll toward its top.
        return ViewCompat.canScrollVertically(scrollableChild, -1);
    }


    /**
     * The flag takes effect only on the next setEnabled call; it does not change the current
     * enabled state.
     */
    public void setRefreshEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The layout ends up enabled only when both refreshEnabled and the requested value are
        // true.
        super.setEnabled(refreshEnabled && enabled);
    }
}
