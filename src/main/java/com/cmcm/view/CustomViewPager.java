/*
 * A ViewPager whose swiping can be switched off, whose height wraps its first child, and which
 * records the direction of the latest horizontal drag. pagingEnabled gates both touch handlers.
 * dispatchTouchEvent sees every event before them and updates the public scrollingHorizontally
 * flag for outside readers. canScroll lets RecyclerViewBanner children keep their drags.
 */
package com.cmcm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.util.LanguageUtil;
import com.cmcm.widget.banner.RecyclerViewBanner;

/**
 * 可控制是否支持ViewPager滑动
 */

public class CustomViewPager extends ViewPager {

  private boolean pagingEnabled;
  public boolean scrollingHorizontally;
  private float lastX, lastY;

  public CustomViewPager(Context context) {
    super(context);
    pagingEnabled = true;
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    pagingEnabled = true;
  }

  @Override
  public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    // Reporting a RecyclerViewBanner as scrollable makes the pager leave the drag to it instead of
    // paging.
    return super.canScroll(v, checkV, dx, x, y) || v instanceof RecyclerViewBanner;
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    try {
      // With paging off, the short circuit skips the pager's handling and returns false; an
      // IllegalArgumentException from the pager is printed and also yields false.
      return this.pagingEnabled && super.onTouchEvent(e);
    } catch (IllegalArgumentException ignored) {
      ignored.printStackTrace();
      return false;
    }
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent e) {
    try {
      return this.pagingEnabled && super.onInterceptTouchEvent(e);
    } catch (IllegalArgumentException ignored) {
      ignored.printStackTrace();
      return false;
    }
  }

  public void setPagingEnabled(boolean b) {
    this.pagingEnabled = b;
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // WRAP_CONTENT
    View child = getChildAt(0);
    if (child != null) {
      // The child is measured with the pager's own specs so its measured height can be read below.
      child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    final int w = getMeasuredWidth();
    int h = 0;

    int specMode = MeasureSpec.getMode(heightMeasureSpec);
    int specSize = MeasureSpec.getSize(heightMeasureSpec);
    // Example: AT_MOST 500 with a child measuring 620 gives 500, UNSPECIFIED gives 620, and with
    // no child only EXACTLY gives a nonzero height.
    if (specMode == MeasureSpec.EXACTLY) {
      // Parent has told us how big to be. So be it.
      h = specSize;
    } else {
      // Parent has told us how big to get.
      h = (child == null) ? 0 : child.getMeasuredHeight();
      // At most.
      if (specMode == MeasureSpec.AT_MOST) {
        h = Math.min(h, specSize);
      }
    }

    setMeasuredDimension(w, h);

  }

  // records whether the latest mostly horizontal move went right (left in RTL layouts)
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    final float x = ev.getX();
    final float y = ev.getY();
    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastX = x;
        lastY = y;
        break;
      case MotionEvent.ACTION_MOVE:
        // Only a move with more horizontal than vertical travel updates the flag, and any other
        // move keeps its value; for example, (100,50) to (110,52) in a left-to-right layout sets
        // it true.
        if (Math.abs(lastX - x) > Math.abs(lastY - y)) {
          if (LanguageUtil.isRtlLayout()) {
            if (lastX > x) {
              scrollingHorizontally = true;
            } else {
              scrollingHorizontally = false;
            }
          } else {
            if (x > lastX) {
              scrollingHorizontally = true;
            } else {
              scrollingHorizontally = false;
            }
          }
        }
        // Stored on every move, so each comparison is against the previous event, not the down
        // point.
        lastX = x;
        lastY = y;
        break;
      case MotionEvent.ACTION_UP:
        scrollingHorizontally = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        scrollingHorizontally = false;
        break;
      default:break;
    }
    // The bookkeeping never consumes anything; every event still goes to the pager.
    return super.dispatchTouchEvent(ev);
  }
}
