/*
 * A CoordinatorLayout that also acts as a nested-scrolling child, so it can sit inside another
 * scrolling parent. It handles its children's nested scrolls through super first. For touch
 * scrolls it then forwards vertical scrolling and the remaining deltas to its own parent through
 * NestedScrollingChildHelper. Accepted and stopped nested scrolls start and stop its own nested
 * scroll. Non-touch scroll types reach only super.
 */
package com.cmcm.record.game;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可滑动的layout，用于嵌套多层有滑动关联的控件
 */
public class NestedCoordinatorLayout extends CoordinatorLayout {
  /**
   * Reused on each call as the offsetInWindow array in dispatchNestedScroll.
   */
  private final int[] scrollConsumed;
  /**
   * Receives the parent's consumption in onNestedPreScroll. Its values are added to consumed.
   */
  private final int[] scrollOffsetBuffer;
  private final NestedScrollingChildHelper nestedScrollHelper;

  public NestedCoordinatorLayout(Context context) {
    this(context, null);
  }

  public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    scrollConsumed = new int[2];
    scrollOffsetBuffer = new int[2];
    nestedScrollHelper = new NestedScrollingChildHelper(this);
    // Enabled at construction so the helper forwards nested scrolls to a parent from the start.
    setNestedScrollingEnabled(true);
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    nestedScrollHelper.setNestedScrollingEnabled(enabled);
  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return nestedScrollHelper.isNestedScrollingEnabled();
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return nestedScrollHelper.startNestedScroll(axes);
  }

  @Override
  public void stopNestedScroll() {
    nestedScrollHelper.stopNestedScroll();
  }

  @Override
  public boolean hasNestedScrollingParent() {
    return nestedScrollHelper.hasNestedScrollingParent();
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                      int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return nestedScrollHelper.dispatchNestedScroll(
        dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes, int type) {
    super.onNestedScrollAccepted(child, target, nestedScrollAxes, type);

    if (type == ViewCompat.TYPE_TOUCH) {
      // Only the vertical axis is passed on to the parent. The horizontal bit is masked out.
      startNestedScroll(nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }
  }

  @Override
  public void onStopNestedScroll(View target, int type) {
    super.onStopNestedScroll(target, type);

    if (type == ViewCompat.TYPE_TOUCH) {
      stopNestedScroll();
    }
  }

  @Override
  public void onNestedScroll(
      View target, int dxConsumed, int dyConsumed,
      int dxUnconsumed, int dyUnconsumed, int type) {
    super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

    if (type == ViewCompat.TYPE_TOUCH) {
      // After the behaviors have run, the same consumed and unconsumed deltas are passed up
      // unchanged.
      dispatchNestedScroll(
          dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, scrollConsumed);
    }
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    super.onNestedPreScroll(target, dx, dy, consumed, type);

    if (type == ViewCompat.TYPE_TOUCH) {
      int[] offsets = scrollOffsetBuffer;
      // The parent is offered only what super left. Example: dy=30 with consumed[1]=10 offers 20,
      // and if the parent takes 5, consumed[1] becomes 15.
      if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], offsets, null)) {
        consumed[0] += offsets[0];
        consumed[1] += offsets[1];
      }
    }
  }
}
