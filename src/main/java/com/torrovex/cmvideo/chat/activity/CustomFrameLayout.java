package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The chat fragment's root layout: lets the fragment take touches before the children do, and
 * reports height changes (the soft keyboard opening or closing).
 */
public class CustomFrameLayout extends FrameLayout {

    public interface CustomRelativeInterface {
        boolean onInterceptTouch(MotionEvent event);
    }

    public interface OnResizeListener {
        void onResize(int oldSize, int newSize);
    }

    private CustomRelativeInterface customRelativeInterface;
    private OnResizeListener onResizeListener;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomRelativeLayoutInterface(CustomRelativeInterface customRelativeInterface) {
        this.customRelativeInterface = customRelativeInterface;
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.customRelativeInterface != null && this.customRelativeInterface.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.onResizeListener != null && oldh != 0) {
            this.onResizeListener.onResize(oldh, h);
        }
    }
}
