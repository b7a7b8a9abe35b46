/*
 * Stretches a header view while the user drags downward, then animates it back when the finger
 * lifts. Each MOVE takes the raw Y change since the previous event and grows the header's
 * layout-params height by a third of it. The new height is reported to the header through
 * ScrollReseSize.onResize. On UP or CANCEL, restoreHeaderHeight animates from lastHeaderHeight to
 * minHeaderHeight over 200 ms. setHeaderView has to be called first, because it records the
 * minimum; with no header, or one that does not implement ScrollReseSize, only normal scrolling
 * happens.
 */
package com.cmcm.user.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.live.royal.R;

public class AnchorRecyclerView extends RecyclerView {

    /**
     * Resizing only happens when this view implements ScrollReseSize.
     */
    private View headerView = null;

    /**
     * Height last applied by a downward drag, used as the start value of the restore animation.
     */
    private int lastHeaderHeight;

    /**
     * Captured in setHeaderView. It is the floor for drag resizing and the target of the restore.
     */
    private int minHeaderHeight;

    /**
     * Raw Y of the previous event. 0 means there is no reference yet: it is set on DOWN and
     * cleared on UP or CANCEL.
     */
    private double lastTouchY = 0;

    /**
     * When true, onResize receives the dimension offset from getSubHeight as subHeight.
     */
    private boolean needSub = false;

    public AnchorRecyclerView(Context context) {
        super(context);
    }

    public AnchorRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnchorRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedSub(boolean needSub) {
        this.needSub = needSub;
        requestLayout();
    }

    private void restoreHeaderHeight() {
        if (headerView == null || !(headerView instanceof ScrollReseSize)) {
            return;
        }

        // No animation runs if the params height already equals the minimum, for example after a
        // tap with no downward drag.
        if (headerView.getLayoutParams().height != minHeaderHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(lastHeaderHeight, minHeaderHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the interpolated height into the layout params and reports
                    // it together with the current sub height.
                    headerView.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                    ((ScrollReseSize) headerView).onResize(
                            headerView.getLayoutParams().height,
                            getSubHeight());
                }
            });
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * 重置布局高度
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // super handles scrolling first. Its return value is passed through unchanged whatever the
        // header does.
        boolean result = super.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerView == null || !(headerView instanceof ScrollReseSize)) {
                    return result;
                }
                final double currentY = event.getRawY();
                // A MOVE that arrives without a prior reference gets a delta of zero instead of
                // the full raw Y.
                if (lastTouchY == 0) {
                    lastTouchY = currentY;
                }
                double movesY = currentY - lastTouchY;
                lastTouchY = currentY;

                if (movesY != 0) {
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager != null) {
                        // Position 1 is the item after the header. While its top is above
                        // minHeaderHeight and this move keeps it at or above that line, the header
                        // is left alone. Example with a minimum of 300 and a top of 200: a move of
                        // 50 gives 250 and returns, while a move of 150 gives 350 and goes on to
                        // resize.
                        View titleView = layoutManager.findViewByPosition(1);
                        if (titleView != null) {
                            int titleTop = titleView.getTop();
                            if (titleTop < minHeaderHeight) {
                                if (((double) titleTop) + movesY <= minHeaderHeight) {
                                    return result;
                                }
                            }
                        }
                    }
                }

                if (movesY != 0) {
                    int headerHeight = headerView.getLayoutParams().height;
                    if (headerView != null && headerView instanceof ScrollReseSize) {
                        // Only downward moves grow the header; upward moves leave it for the
                        // restore on release.
                        if (movesY > 0) {
                            // 向下滑动
                            int newHeaderHeight = (int) (headerHeight + movesY / 3);
                            // Dividing by 3 damps the stretch: a 90 px drag on a 300 px header
                            // gives 330. The clamp keeps the result from going below the minimum.
                            if (newHeaderHeight < minHeaderHeight) {
                                newHeaderHeight = minHeaderHeight;
                            }
                            headerView.getLayoutParams().height = newHeaderHeight;
                            ((ScrollReseSize) headerView).onResize(newHeaderHeight, getSubHeight());
                            // This records the new params height, the start of the restore animation.
                            lastHeaderHeight = newHeaderHeight;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release animates the header back and clears the touch reference for the next
                // gesture.
                restoreHeaderHeight();
                lastTouchY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                restoreHeaderHeight();
                lastTouchY = 0;
                break;

        }
        return result;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A null header gives a minimum of 0. Otherwise the params height is used, or the measured
        // height when there are no params.
        minHeaderHeight = headerView == null ? 0 :
                headerView.getLayoutParams() == null ?
                        headerView.getHeight() : headerView.getLayoutParams().height;
    }

    /**
     * Pixel offset of the anchor_header_decoration_margin dimension when needSub is set, otherwise
     * 0.
     */
    private int getSubHeight() {
        return needSub ? getContext().getResources()
                .getDimensionPixelOffset(R.dimen.anchor_header_decoration_margin) : 0;
    }

    /**
     * Implemented by a header view to react to each new height; subHeight is the value from
     * getSubHeight.
     */
    public interface ScrollReseSize {

        void onResize(int height, int subHeight);

    }
}
