/*
 * A ScrollView that shows a pinned view once the scroll passes the header (less any title view),
 * records whether the end of the content is reached, and can drop touch handling for the rest of a
 * gesture. The header is stretched while the user drags down past the top and springs back on
 * release. setHeaderView stores the resting height that restoreHeaderHeight animates back to, and
 * overScrollBy records the stretched height it starts from. Pinning only works once both
 * setHeaderView and setPinnedView have been called.
 */
package com.cmcm.dynamic.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cmcm.user.view.AnchorHeaderLayout;

public class PinnedScrollView extends ScrollView {
    /**
     * Resting header height, the end value of the spring-back animation; it is 0 until the header
     * has been laid out.
     */
    private int headerHeight;
    /**
     * Header height read after the last stretch step; the spring-back animation starts from it.
     */
    private int overscrollHeaderHeight;
    private final int defaultState = 1;
    /**
     * Set on each scroll change; while true, onInterceptTouchEvent declines every move event.
     */
    public boolean atBottom;
    private View pinnedView = null;
    private View headerView = null;
    private View titleView = null;
    /**
     * When false, this view declines intercepts and returns false from onTouchEvent; each
     * ACTION_DOWN sets it back to true.
     */
    private boolean canScroll = true;
    private Callback callback = null;
    private OnScrollListener onScrollListener;

    public interface Callback {
        void onPinnedVisibilityChanged(boolean isVisible);
    }

    public interface OnScrollListener {
    }

    public PinnedScrollView(Context context) {
        super(context);
    }

    public PinnedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing false only lasts for the current gesture, because the next ACTION_DOWN sets
     * canScroll to true again.
     */
    public void setIsCanScroll(boolean isCanScroll) {
        this.canScroll = isCanScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Pinning needs both a header and a pinned view; without them only the bottom check below
        // runs.
        if (headerView != null && pinnedView != null) {
            // The threshold is measured again on every scroll, so header resizes are picked up; it
            // shadows the field of the same name.
            int headerHeight = headerView.getMeasuredHeight();
            if (titleView != null) {
                headerHeight -= titleView.getMeasuredHeight();
            }
            // Example: a header of 600 px with a 120 px title gives a threshold of 480, so t = 480
            // shows the pinned view and t = 479 hides it.
            if (t >= headerHeight) {
                // Only a change from GONE counts, so the callback fires once per crossing; a
                // pinned view set to INVISIBLE is never shown here.
                if (pinnedView.getVisibility() == View.GONE) {
                    pinnedView.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onPinnedVisibilityChanged(true);
                    }
                }
            } else if (pinnedView.getVisibility() == View.VISIBLE) {
                pinnedView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onPinnedVisibilityChanged(false);
                }
            }
        }
        // Assumes the single ScrollView child is a ViewGroup whose own first child holds the
        // content.
        ViewGroup contentView = (ViewGroup) this.getChildAt(0);
        if (contentView != null) {
            int scrollY = t;
            // The +1 allows one pixel of rounding; for example, with a first grandchild 800 px
            // tall, t = 799 already counts as the bottom.
            if (scrollY + 1 >= contentView.getChildAt(0).getMeasuredHeight()) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts with scrolling enabled, and super's answer for the
                // down event is returned unchanged.
                canScroll = true;
                break;

            default:
                // Any non-down event is declined when super would not intercept, at the bottom, or
                // when scrolling is disabled.
                if (!ret || atBottom || !canScroll) {
                    // At the end of a gesture the flag is reset, so a disabled gesture does not
                    // carry over into the next one.
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        canScroll = true;
                    }
                    return false;
                }
                break;
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret;
        int action = e.getAction();
        // super runs first, so ScrollView still sees the event even when this method then reports
        // false.
        ret = super.onTouchEvent(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canScroll = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When disabled, the release only re-enables scrolling and reports the event as
                // handled, and the header spring-back is skipped.
                if (!canScroll) {
                    canScroll = true;
                    return canScroll;
                }

                // 恢复header的高度
                restoreHeaderHeight();
                break;
        }

        // Returns false while scrolling is disabled, otherwise super's result.
        return canScroll ? ret : canScroll;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 下拉越界时拉伸header
        if (headerView != null && headerView instanceof AnchorHeaderLayout && isTouchEvent && deltaY < 0) {
            ViewGroup.LayoutParams headerLayoutParams = headerView.getLayoutParams();
            // The header grows by a third of the drag; for example, deltaY = -30 adds 10 px. The
            // height in the layout params must be a pixel value for this sum to make sense.
            headerLayoutParams.height = (int)(headerLayoutParams.height + Math.abs(deltaY / 3.0f));
            AnchorHeaderLayout headerView = (AnchorHeaderLayout) this.headerView;
            // The header is told its new height straight away; the second argument is always 0
            // here.
            headerView.onResize(headerView.getLayoutParams().height, 0);
            // getHeight gives the height from the last layout pass, which becomes the start value
            // of the spring-back.
            overscrollHeaderHeight = this.headerView.getHeight();
        }

        // ScrollView's own over-scroll handling still runs after the stretch.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Animates the header from its stretched height back to the stored one over 200ms. It does
     * nothing when no header has been set.
     */
    private void restoreHeaderHeight() {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams headerLayoutParams = headerView.getLayoutParams();

        // Nothing is animated when the header is already at its resting height or is not an
        // AnchorHeaderLayout.
        if (headerLayoutParams.height != headerHeight && headerView instanceof AnchorHeaderLayout) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(overscrollHeaderHeight, headerHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the layout params and passes it to
                    // onResize, so the header relayouts at every step.
                    headerView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    AnchorHeaderLayout headerView = (AnchorHeaderLayout) PinnedScrollView.this.headerView;
                    headerView.onResize(headerView.getLayoutParams().height, 0);
                }
            });

            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHeaderView(@NonNull View headerView) {
        this.headerView = headerView;
        // Before the first layout getHeight() is 0, so the value is read again later.
        headerHeight = this.headerView == null ? 0 : this.headerView.getHeight();
        if (headerHeight == 0 && this.headerView != null) {
            // The posted runnable runs on a later pass of the message loop, usually after layout;
            // if the height is still 0 there, it stays 0.
            this.post(new Runnable() {
                @Override
                public void run() {
                    headerHeight = PinnedScrollView.this.headerView.getHeight();
                }
            });
        }
    }

    public void setTitleView(@NonNull View titleView) {
        this.titleView = titleView;
    }

    public void setPinnedView(@NonNull View pinnedView) {
        this.pinnedView = pinnedView;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
