/*
 * A ViewGroup that hosts a camera preview: onMeasure sizes only the first child, and onLayout
 * centres every visible child, so a child larger than the container overflows evenly on all sides.
 * It also records the container's first non-zero laid-out size, which getFixWidth and getFixHeight
 * return.
 */
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CameraSurfaceContainerView extends ViewGroup{

    /**
     * Stays 0 until onLayout sees a non-zero width, then keeps that first value; later size
     * changes do not update it.
     */
    private int mFixWidth = 0;
    private int mFixHeight = 0;
    public CameraSurfaceContainerView(Context context, AttributeSet arrts) {
        super(context, arrts);
    }
    public CameraSurfaceContainerView(Context context) {
        super(context);
    }


    public int getFixWidth() {
        return mFixWidth;
    }

    public int getFixHeight() {
        return mFixHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            LayoutParams params = child.getLayoutParams();

            // When the child's layout params give explicit positive pixel sizes, the child is
            // measured at exactly those sizes, whatever this container's own size is.
            if (params.width > 0 && params.height > 0) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    params.width,
                    MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    params.height,
                    MeasureSpec.EXACTLY);
                child.measure(
                    childWidthMeasureSpec,
                    childHeightMeasureSpec
                );
            }else {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthMeasureSpec,
                    MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    heightMeasureSpec,
                    MeasureSpec.EXACTLY);
                child.measure(
                    childWidthMeasureSpec,
                    childHeightMeasureSpec
                );
            }

        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        final int childCount = getChildCount();

        for (int loopIndex = 0; loopIndex < childCount; loopIndex++) {

            final View childView = getChildAt(loopIndex);
            if (childView.getVisibility() != View.GONE) {

                LayoutParams params = childView.getLayoutParams();


                int width = childView.getMeasuredWidth();
                int height = childView.getMeasuredHeight();

                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                int layoutWidth =getWidth();
                int layoutHeight = getHeight();
                // center the child inside this container
                left = (getWidth() - width) / 2;
                top = (getHeight() - height) / 2;

                right = (getWidth() + width) / 2;
                bottom = (getHeight() + height) / 2;

                childView.layout(left, top, right, bottom);

            }
        }

        // This runs after the children are placed on every layout pass. A zero size from an early
        // pass is retried on the next pass, because the field is set only while it is still 0.
        if (mFixWidth == 0) {
            mFixWidth = getWidth();
        }
        if (mFixHeight == 0) {
            mFixHeight = getHeight();
        }
    }

}
