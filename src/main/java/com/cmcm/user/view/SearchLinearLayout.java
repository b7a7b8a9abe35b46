/*
 * Watches touch gestures passing through the layout and reports them to an onScrollSearch
 * listener, while always handing each event on to normal LinearLayout dispatch so children still
 * receive it. ACTION_DOWN records the start point and resets the gesture state; each ACTION_MOVE
 * compares the current point with that start point to report vertical movement or a left or right
 * swipe.
 */
package com.cmcm.user.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SearchLinearLayout extends LinearLayout {

    private float lastX, lastY;

    private int verticalScroll;

    private onScrollSearch scrollListener;
    /**
     * Cleared by setEnableFinish to block swipe callbacks, but every ACTION_DOWN sets it back to
     * true, so the block lasts only for the current gesture.
     */
    private boolean enableFinish = true;

    public void setEnableFinish(boolean enableFinish) {
        this.enableFinish = enableFinish;
    }

    public void setmOnScrollSearch(onScrollSearch mOnScrollSearch) {
        this.scrollListener = mOnScrollSearch;
    }

    public interface onScrollSearch {
        void onVerticalScroll();

        void onTouchDown();

        void onSwipeLeft();

        void onSwipeRight();
    }

    public SearchLinearLayout(Context context) {
        super(context);
    }

    public SearchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //重写dispatchTouchEvent
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float deltaX;

        float curPointX = event.getX();
        float curPointY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastX and lastY are not updated on moves, so every delta below is measured in
                // pixels from this down point.
                verticalScroll = 0;
                lastX = curPointX;
                lastY = curPointY;
                enableFinish = true;
                if (scrollListener != null) {
                    scrollListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = Math.abs(curPointX - lastX);
                float movedeltaY = curPointY - lastY;
                float movedeltaX = curPointX - lastX;
                float movedeltaY1 = Math.abs(curPointY - lastY);
                // Fires on every move event more than 8px above or below the start, not once per
                // gesture.
                if (movedeltaY1 > 8) {
                    if (scrollListener != null) {
                        scrollListener.onVerticalScroll();
                    }
                }
                // Latches for the rest of the gesture: once any move is more vertical than
                // horizontal, no swipe is reported until the next down.
                if (Math.abs(movedeltaY) > Math.abs(movedeltaX)) {
                    verticalScroll = 1;
                }
                // Swipes also fire on each qualifying move. Example: down at (100, 500), move to
                // (350, 520): dx 250, dy 20, so onVerticalScroll fires, the move stays horizontal,
                // and onSwipeRight fires.
                if (Math.abs(movedeltaX) > Math.abs(movedeltaY) && movedeltaX > 200 && verticalScroll != 1 && enableFinish
                        && scrollListener != null) {
                    scrollListener.onSwipeRight();
                }
                if (Math.abs(movedeltaX) > Math.abs(movedeltaY) && movedeltaX < -200 && verticalScroll != 1 && enableFinish
                        && scrollListener != null) {
                    scrollListener.onSwipeLeft();
                }
                break;

        }
        return super.dispatchTouchEvent(event);
    }

}
