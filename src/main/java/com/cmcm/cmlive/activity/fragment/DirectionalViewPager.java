package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player's pager: pages move up and down (touches are turned sideways for ViewPager and the
 * pages are laid over each other vertically). Swiping can be switched off while a panel is open.
 */
public class DirectionalViewPager extends ViewPager {
    public boolean isCanScroll = true;
    public boolean canScroll = true;

    public DirectionalViewPager(Context context) {
        this(context, null);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position < -1 || position > 1) {
                    page.setAlpha(0f);
                    return;
                }
                page.setAlpha(1f);
                // undo the sideways move and move the page up or down instead
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    public void setIsCanScroll(boolean canScroll) {
        this.isCanScroll = canScroll;
        this.canScroll = canScroll;
    }

    /** Maps a vertical move onto the horizontal axis ViewPager works on, and back. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(swapXY(ev));
    }
}
