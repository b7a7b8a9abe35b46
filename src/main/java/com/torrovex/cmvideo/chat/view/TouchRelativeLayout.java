/*
 * Relative layout that claims every touch reaching it, so taps that no child handles stop here
 * rather than reaching the parent.
 */
package com.torrovex.cmvideo.chat.view;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    protected TouchRelativeLayout() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
