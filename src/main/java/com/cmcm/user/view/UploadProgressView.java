/*
 * Draws a translucent black overlay over the part of the view not yet uploaded, shrinking toward
 * the bottom as progress rises. setProgress stores the percentage as a fraction from 0 to 1 and
 * redraws; onDraw sets the overlay's top edge at that fraction of the height.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class UploadProgressView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF progressRect;
    private float progress;

    private static final int overlayColor = Color.parseColor("#4D000000");

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);

        progressRect = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Outside EXACTLY mode the size is the larger of the spec size and the suggested minimum;
        // in EXACTLY mode the spec size is used as given.
        int w = Math.max(getSuggestedMinimumWidth(), wSpecSize);
        int h = Math.max(getSuggestedMinimumHeight(), hSpecSize);

        w = MeasureSpec.EXACTLY == wSpecMode ? wSpecSize : w;
        h = MeasureSpec.EXACTLY == hSpecMode ? hSpecSize : h;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (w > 0 && h > 0) {
            float bottom = h;
            // Example: height 200 and progress 25 give top 50, so the overlay covers the lower
            // 150px; at 100 the rectangle is empty.
            float top = progress * bottom;
            progressRect.set(0, top, w, bottom);
            canvas.drawRect(progressRect, paint);
        }
    }

    public void setProgress(float progress) {
        // Out-of-range values are ignored, and an unchanged value skips the redraw.
        if (progress < 0 || progress > 100) {
            return;
        }

        float tempProgress = progress * 1.0f / 100;
        if (this.progress == tempProgress) {
            return;
        }

        this.progress = tempProgress;
        invalidate();
    }
}
