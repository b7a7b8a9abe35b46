/*
 * Draws itemCount circles in the normal paint, then one circle in the selected paint over the
 * circle at position. Measured size and circle centres both derive from radius and space, so a
 * change to either shows only after a new measure and draw.
 */
package com.cmcm.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * draws a row of circles with the current position highlighted
 */

public class IndicatorView extends View {

    private float space;
    private float radius;
    private float selectedRadius;
    private int position;
    private int itemCount;

    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // There is a space before each circle and after the last: radius 5, space 4 and 3 items
        // give 46 px by 18 px, with centres at 9, 23 and 37.
        setMeasuredDimension((int) ((radius * 2 + space) * itemCount + space), (int) ((radius + space) * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i = 0; i < itemCount; i++) {
            canvas.drawCircle(radius + space + (radius * 2 + space) * i, radius + space, radius, normalPaint);
        }
        canvas.drawCircle(radius + space + (radius * 2 + space) * position, radius + space, selectedRadius, selectedPaint);
    }

    public void setPosition(int position) {
        if(itemCount > 0) {
            // Wraps larger positions, so 7 with 3 items selects 1; ignored while there are no
            // items.
            this.position = position % itemCount;
            invalidate();
        }
    }

    public void setItemCount(int count) {
        this.itemCount = count;
        requestLayout();
        invalidate();
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        this.selectedRadius = radius;
    }
}
