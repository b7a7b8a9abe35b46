/*
 * A RecyclerView for horizontal rows. On each finger move that is more horizontal than vertical,
 * it finds the nearest SearchLinearLayout ancestor and calls setEnableFinish(false) on it. It
 * keeps the previous touch point in lastX and lastY and always passes the event on to normal
 * RecyclerView dispatch, so its own scrolling is unchanged.
 */
package com.cmcm.search.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.cmcm.user.view.SearchLinearLayout;

public class SearchHRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;

    public SearchHRecyclerView(Context context) {
        super(context);
    }

    public SearchHRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move from (100, 50) to (80, 55) changes x by 20 and y by 5, so the
                // ancestor is told; equal changes do not count. Nothing here sets it back to true.
                if (Math.abs(lastX - currentX) > Math.abs(lastY - currentY)) {
                    ViewParent parent = this;
                    // The walk starts at this view's parent and stops at the first
                    // SearchLinearLayout, or at the top of the hierarchy if there is none.
                    while (parent != null) {
                        parent = parent.getParent();
                        if (parent instanceof SearchLinearLayout) {
                            ((SearchLinearLayout)parent).setEnableFinish(false);
                            break;
                        }
                    }
                }
                // The point is refreshed on every move, so each comparison covers only the latest
                // step, not the distance since the down event.
                lastX = currentX;
                lastY = currentY;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

}
