package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress (0 to 100) drawn as an arc over a faint ring, centred in the view; the ring's
 * diameter is set with setCircleWidth.
 */
public class CircularProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int circleWidth;
    private int progress;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x4DFFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void setCircleWidth(int width) {
        this.circleWidth = width;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = circleWidth > 0 ? circleWidth : Math.min(getWidth(), getHeight());
        float half = (size - arcPaint.getStrokeWidth()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawOval(arcRect, ringPaint);
        canvas.drawArc(arcRect, -90f, 360f * progress / 100f, false, arcPaint);
    }
}
