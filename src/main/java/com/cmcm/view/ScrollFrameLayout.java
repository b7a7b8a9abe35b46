/*
 * Lets the user swipe the whole layout sideways, either to slide its content a full page off to
 * the right or to bring it back into place. onInterceptTouchEvent watches moves and takes over the
 * gesture once a mostly horizontal step passes the touch slop. onTouchEvent then keeps scrollX at
 * or below 0, and on release settleScroll starts a Scroller animation that computeScroll drives to
 * either -pageWidth or 0. Touches inside the top and bottom bars, the video-call mask rects or
 * excludedRects are left to the children. The panel flags stop interception, canClear also makes
 * onTouchEvent refuse events, and a listener hears when a drag starts and when it settles.
 */
package com.cmcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.vcall.VCallAudienceView;

import java.util.ArrayList;

public class ScrollFrameLayout extends FrameLayout {
    /**
     * When true, isInFixedArea checks only the top and bottom bars and ignores the video-call mask
     * rects.
     */
    private boolean isUnionLive;

    public void setIsUnionLive(boolean isU) {
        this.isUnionLive = isU;
    }

    /**
     * onDragStart fires once per gesture when dragging begins; onScrollFinished fires one second
     * after settleScroll starts, with true when the content returns to scrollX 0.
     */
    public interface ViewScrollListener {
        void onScrollFinished(boolean backToLandingPage);

        void onDragStart();
    }

    private static final String TAG = "com.cmcm.view.ScrollFrameLayout";

    private ViewScrollListener viewScrollListener;
    /**
     * Id of the first pointer at ACTION_DOWN, used to read its velocity on release.
     */
    private int activePointerId;
    /**
     * Position of the previous event seen by onInterceptTouchEvent, so its slop tests measure the
     * step between consecutive events rather than the distance from the down point.
     */
    float interceptLastX;
    float interceptLastY;
    /**
     * Previous position handled by onTouchEvent, seeded from the intercept position when
     * interception starts.
     */
    float touchLastX;
    float touchLastY;
    private int touchSlop;
    private float screenWidth;
    private float screenHeight;
    private float maxFlingVelocity;
    private float minFlingVelocity;
    /**
     * Page size in the current orientation, with the status bar taken off the height; pageWidth is
     * both the clear distance and the basis of the one-third thresholds.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * Direction of the last horizontal step while dragging; it decides which threshold rule
     * applies on release.
     */
    private boolean lastDragRight = false;
    private boolean isDragging = false;
    private boolean giftFragmentShow = false;
    private boolean shareFragmentShow = false;
    private boolean taskListShow = false;
    /**
     * When false, nothing is intercepted and onTouchEvent refuses every event.
     */
    private boolean canClear = true;
    Rect topBarRect;
    Rect bottomBarRect;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Extra pass-through areas; while the list is empty, isInExcludedRect returns false.
     */
    private ArrayList<Rect> excludedRects = new ArrayList<>();
    /**
     * Optional rect of a small video-call window; null means it is not checked.
     */
    Rect vCallSmallMask;

    public ScrollFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setGiftFragmentShow(boolean giftFragmentShow) {
        this.giftFragmentShow = giftFragmentShow;
    }

    public void setShareFragmentShow(boolean shareFragmentShow) {
        this.shareFragmentShow = shareFragmentShow;
    }

    public void setTaskListShow(boolean taskListShow) {
        this.taskListShow = taskListShow;
    }

    public void setCanClear(boolean canClear) {
        this.canClear = canClear;
    }

    public void setViewScrollListener(ViewScrollListener viewScrollListener) {
        this.viewScrollListener = viewScrollListener;
    }

    /**
     * Rebuilds the page size and bar rects for the given orientation, since init starts in
     * portrait.
     */
    public void setLandScreen(boolean isLandScreen) {
        updateLayoutRects(isLandScreen);
    }

    /**
     * Screen metrics are read only once, here; a later orientation change only swaps their roles
     * in updateLayoutRects.
     */
    private void init(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        updateLayoutRects(false);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    // 限定特殊区域的可拖拽范围
    private void updateLayoutRects(boolean isLandScreen) {
        int statusBarHeight = DimenUtils.getStatusBarHeight();
        // In landscape the stored screen height becomes the page width and the stored width
        // becomes the page height.
        if (isLandScreen) {
            pageWidth = screenHeight;
            pageHeight = screenWidth - statusBarHeight;
        } else {
            pageWidth = screenWidth;
            pageHeight = screenHeight - statusBarHeight;
        }
        // The top bar spans 8dp to 46dp across the page, and the bottom bar covers the last 48dp
        // above pageHeight; for example, pageHeight 1800 and 48dp = 144 px give a bottom bar from
        // 1656 to 1800.
        topBarRect = new Rect(0, DimenUtils.dpToPx(8.0F), (int) pageWidth, DimenUtils.dpToPx(46.0F));
        bottomBarRect = new Rect(0, ((int) pageHeight) - DimenUtils.dpToPx(48.0F), (int) pageWidth, (int) pageHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();

        // Returning false here leaves interceptLastX/Y untouched, so the next move outside these
        // areas is measured from an older point.
        if (isInFixedArea(ev) || isInExcludedRect(ev)) {
            return false;
        }

        // While a panel is open or clearing is off, only the position is tracked, so a later move
        // is not measured from a stale point.
        if (!canClear || giftFragmentShow || shareFragmentShow || taskListShow) {
            this.interceptLastX = currentX;
            this.interceptLastY = currentY;
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(currentX - this.interceptLastX);
                float deltaY = Math.abs(currentY - this.interceptLastY);
                // Intercept only when this step is horizontal beyond the slop and vertical under
                // it, no drag is running, and either the content is already shifted or the finger
                // is not moving left; at scrollX 0 a leftward move cannot scroll, so it stays with
                // the children.
                if ((getScrollX() != 0 || !(interceptLastX - currentX > 0)) && !isDragging && deltaX > touchSlop && deltaY < touchSlop) {
                    // The intercepting event itself is not delivered to onTouchEvent, so the next
                    // event is measured from the position before the triggering move.
                    this.touchLastX = interceptLastX;
                    this.touchLastY = interceptLastY;
                    return true;
                }
                break;
        }

        this.interceptLastX = currentX;
        this.interceptLastY = currentY;
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isInFixedArea(MotionEvent ev) {
        // 无论是直播还是观看，都要保证退出以下区域仍然可以触发点击事件
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The top and bottom bars always pass touches through.
        boolean inFixedArea = topBarRect.contains(x, y) || bottomBarRect.contains(x, y);
        if (isUnionLive) {
            return inFixedArea;
        }
        // Otherwise the audience view's two mask rects count while it is visible, then the small
        // mask; a null rect never matches.
        if (!inFixedArea && VCallAudienceView.getInstance().visible) {
            Rect firstMaskRect = VCallAudienceView.getInstance().firstRect;
            inFixedArea = firstMaskRect != null ? firstMaskRect.contains(x, y) : false;
            if (!inFixedArea) {
                Rect secondMaskRect = VCallAudienceView.getInstance().secondRect;
                inFixedArea = secondMaskRect != null ? secondMaskRect.contains(x, y) : false;
            }
        }
        if (!inFixedArea) {
            inFixedArea = vCallSmallMask != null ? vCallSmallMask.contains(x, y) : false;
        }
        return inFixedArea;
    }

    public void setVCallSmallMask(Rect vCallSmallMask) {
        this.vCallSmallMask = vCallSmallMask;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        new StringBuilder("scroll onTouchEvent : ").append(event.toString());

        if (!canClear) {
            return false;
        }

        // 无论是直播还是观看，都要保证退出以下区域仍然可以触发点击事件
        if (isInFixedArea(event) || isInExcludedRect(event)) {
            // Down and move in pass-through areas are refused, but up and cancel fall through so a
            // running drag can still settle.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }

        float currentX = event.getX();
        float currentY = event.getY();
        // The tracker is created lazily for each gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(currentX - touchLastX);
                float deltaY = Math.abs(currentY - touchLastY);

                // A drag starts on the first step that passes the horizontal slop while staying
                // under it vertically; the listener hears this once, until release clears
                // isDragging.
                if (!isDragging && (deltaX > touchSlop && deltaY < touchSlop)) {
                    isDragging = true;
                    if (viewScrollListener != null) {
                        viewScrollListener.onDragStart();
                    }
                }

                if (deltaX > deltaY) {
                    if (isDragging) {
                        // Moving right scrolls by a negative amount, which shifts the content
                        // right and makes scrollX more negative.
                        if (currentX - touchLastX > 0) {
                            scrollBy((int) (touchLastX - currentX), 0);
                            lastDragRight = true;
                        } else if (currentX - touchLastX < 0) {
                            lastDragRight = false;
                            // Moving left brings scrollX back toward 0 but never past it; from
                            // scrollX -30 a 50 px step gives -30 + 50 = 20 > 0, so it snaps to 0,
                            // while from -100 the same step scrolls to -50.
                            if (getScrollX() + (int) (touchLastX - currentX) > 0) {
                                scrollTo(0, 0);
                            }
                            if (getScrollX() < 0) {
                                scrollBy((int) (touchLastX - currentX), 0);
                            }
                        }

                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second, capped at the maximum fling velocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int activePointerId = ScrollFrameLayout.this.activePointerId;
                // Reads the velocity of the pointer recorded at down, through the compat helper
                // before API 26.
                final float velocityX = Build.VERSION.SDK_INT >= 26 ?
                        tracker.getXVelocity(activePointerId) :
                        VelocityTrackerCompat.getXVelocity(tracker, activePointerId);
                if (isDragging) {
                    // After a rightward last step, a fling faster than three times the minimum or
                    // a shift of more than a third of the page clears; after a leftward last step,
                    // a fast fling or scrollX above minus two thirds of the page restores. With
                    // pageWidth 1080, a rightward release at scrollX -400 clears because 400 >
                    // 360, and a leftward slow release at -800 gives 280 < 360, so it still
                    // clears.
                    if (lastDragRight) {
                        if (Math.abs((int) velocityX) > minFlingVelocity * 3 || Math.abs(getScrollX()) > pageWidth / 3) {
                            settleScroll(true);
                        } else {
                            settleScroll(false);
                        }
                    } else {
                        if (Math.abs((int) velocityX) > minFlingVelocity * 3 || pageWidth + getScrollX() > pageWidth / 3) {
                            settleScroll(false);
                        } else {
                            settleScroll(true);
                        }
                    }
                    // Reports the finished drag with kid 4 for a rightward and 3 for a leftward
                    // last step, plus the current user id.
                    BaseTracer gestureTracer = new BaseTracerImpl("kewl_gestures");
                    gestureTracer.put("kid", lastDragRight ? 4 : 3);
                    gestureTracer.put("errorcode", 0);
                    BaseTracer userTracer = gestureTracer.putString("hostid", "").putString("hostid", "").putString("liveid2", "")
                            .putString("userid2", AccountManager.getInstance().getUserId());
                    userTracer.put("data", 0);
                    userTracer.report();
                }
                // Per-gesture state is reset so the next gesture can start a new drag.
                isDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }

        // Each handled event updates the last position, and returning true keeps the rest of the
        // gesture coming here.
        this.touchLastX = currentX;
        this.touchLastY = currentY;
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation by one frame and invalidates again until the Scroller
        // reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 判断点击事件是不是在可以关闭区域
     */
    private boolean isInExcludedRect(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Returns true at the first non-null rect containing the point; null entries are skipped.
        if (excludedRects.size() > 0) {
            boolean inFixedArea = false;
            for (int i = 0; i <= excludedRects.size() - 1; i++) {
                Rect rect = excludedRects.get(i);
                inFixedArea = rect != null && rect.contains(x, y);
                if (inFixedArea) {
                    break;
                }
            }
            return inFixedArea;
        }
        return false;
    }

    /**
     * canClear here is the parameter, not the field: true animates to scrollX -pageWidth, moving
     * the content a full page right, and false animates back to 0.
     */
    public final void settleScroll(final boolean canClear) {
        if (canClear) {
            // Example: scrollX -400 with pageWidth 1080 gives dx -680, ending at -1080.
            scroller.startScroll(getScrollX(), 0, (int) -(pageWidth + getScrollX()), 0);
        } else {
            // scrollX is at or below 0 here, so adding its absolute value lands on 0.
            scroller.startScroll(getScrollX(), 0, Math.abs(getScrollX()), 0);
        }
        // Invalidating starts the redraw loop through computeScroll.
        invalidate();

        if (viewScrollListener != null) {
            // The listener is told one second after the animation starts, with true when the
            // content went back to 0.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewScrollListener.onScrollFinished(!canClear);
                }
            }, 1000);
        }
    }
}
