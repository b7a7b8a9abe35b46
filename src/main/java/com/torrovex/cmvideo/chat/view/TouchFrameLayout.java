/*
 * Frame layout whose own touch handling works as a switch. While touchable is true it claims every
 * touch that reaches it, so events stop here instead of passing to the parent; when false it
 * declines them.
 */
package com.torrovex.cmvideo.chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 会消费事件的FrameLayout
 */

public class TouchFrameLayout extends FrameLayout {

    private boolean touchable = true;

    public TouchFrameLayout(Context context) {
        super(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so a click listener set on this layout itself does
        // not fire in either state.
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
