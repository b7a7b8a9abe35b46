/*
 * SwipeRefreshLayout that refuses new nested scrolls while a refresh is running. It also declines
 * near-stationary taps instead of consuming them.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    float downX = 0;
    float downY = 0;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }


    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // While refreshing, returning false stops a scrolling child from starting another pull
        // gesture.
        return !isRefreshing() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Movement under 10 pixels on both axes counts as a tap. For example, down at
                // (100,200) and up at (105,204) returns false. Raw screen coordinates keep the
                // check valid even if the layout itself moves.
                if(Math.abs(event.getRawY() - downY) < 10 && Math.abs(event.getRawX() - downX) < 10){
                    return false;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
