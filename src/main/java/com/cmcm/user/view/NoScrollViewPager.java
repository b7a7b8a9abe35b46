/*
 * A ViewPager whose swiping is switched on and off by a flag. The flag starts false, so touches
 * are ignored until setScrollble(true) is called.
 */
package com.cmcm.user.view;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollable;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here and in onInterceptTouchEvent keeps swipes from moving the pager and
        // leaves touches to its children. Page changes made in code are not affected.
        if (!scrollable) return false;
        else return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollable) return false;
        else return super.onInterceptTouchEvent(event);
    }

    public void setScrollble(boolean scrol) {
        this.scrollable = scrol;
    }

    protected NoScrollViewPager() {
        super(null);
    }
}
