/*
 * A frame layout that consumes touches; only while interception is enabled are touches inside the
 * 40dp square ending at rightEdgeX returned unhandled. For example, with rightEdgeX at 1080 and
 * 40dp equal to 120 px, x from 960 to 1080 and y from 0 to 120 pass through.
 */
package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cmcm.live.utils.DimenUtils;

public class InterceptFrameLayout extends FrameLayout {
   private boolean interceptEnabled;
   private int rightEdgeX;

    public boolean onTouchEvent(MotionEvent event) {
        if (this.interceptEnabled) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            // Touches in the 40dp square at the top-right corner are let through
            if (touchX < this.rightEdgeX - DimenUtils.dpToPx(40.0f) || touchX > this.rightEdgeX || touchY < 0 || touchY > DimenUtils.dpToPx(40.0f)) {
                // Touches outside that square are consumed, so views underneath never receive
                // them.
                return true;
            }
            return false;
        }
       return true;
    }

    protected InterceptFrameLayout() {
        super(null);
    }
}
