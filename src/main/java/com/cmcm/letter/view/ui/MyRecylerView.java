/*
 * A RecyclerView whose touches reach neither its items nor its own scrolling. The down event is
 * intercepted and then refused by onTouchEvent, so dispatchTouchEvent reports it as unhandled and
 * the gesture goes back to the enclosing views.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecylerView extends RecyclerView {
    public MyRecylerView(Context context) {
        super(context);
    }

    public MyRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        StringBuilder append = new StringBuilder( ).append("dispatchTouchEvent =").append(handled).append(" move=").append(ev.getAction( ));
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Intercept everything except move events
        switch (e.getAction( )) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting the down event sends it to onTouchEvent instead of to any child
                // item.
                return true;
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Refusing every event, the down included, means this view never scrolls by touch and
        // receives none of the gesture's later events.
        return false;
    }

}
