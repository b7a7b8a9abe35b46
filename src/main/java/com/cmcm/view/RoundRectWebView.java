/*
 * Clips the web view's drawing to a rounded rectangle with separate corner radii. onMeasure stores
 * the measured size, and each onDraw builds a path of that size at the current scroll position and
 * clips to it before the content draws.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cm.common.webview.CMWebView;

public class RoundRectWebView extends CMWebView {
    /**
     * Eight values, an x and y radius for each corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private float[] radii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private int scrollX;
    private int scrollY;
    private int measuredWidth;
    private int measuredHeight;

    public RoundRectWebView(Context context) {
        super(context);
    }

    public RoundRectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
    }

    public void setRadiusArray(float[] radiiArray) {
        // Arrays of any other length are ignored and leave the radii unchanged, and a null array
        // throws NullPointerException here. Neither setter requests a redraw.
        if (radiiArray.length != 8) {
            return;
        }
        System.arraycopy(radiiArray, 0, radii, 0, radiiArray.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();
        Path path = new Path();
        // Canvas coordinates include the scroll offset, so the clip moves with the content. Both
        // horizontal edges add scrollX, so horizontal scrolling shifts the clip with the view.
        RectF rect = new RectF(scrollX, scrollY, (float) measuredWidth + scrollX,
                (float) measuredHeight + scrollY);
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }


}
