/*
 * RecyclerView whose item views can be cut off from touches through setChildClickable(false):
 * onInterceptTouchEvent then claims every event, so each one goes to this view's own onTouchEvent,
 * which keeps RecyclerView's normal handling.
 */
package com.cmcm.homepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickRecyclerView extends RecyclerView{
    private boolean childClickable = true;

    public ClickRecyclerView(Context context) {
        super(context);
    }

    public ClickRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChildClickable(boolean clickable) {
        // Read on each intercept call, so a change applies from the next touch event; the default
        // is true.
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When children are not clickable, swallow all touch events here
        if (!childClickable) return true;
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
