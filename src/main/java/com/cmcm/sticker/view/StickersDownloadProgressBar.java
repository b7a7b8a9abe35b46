package com.cmcm.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin download bar: a dim track filled from the left by the progress, a fraction from 0 to 1.
 */
public class StickersDownloadProgressBar extends View {

    private float progress = 0;
    private Paint trackPaint;
    private Paint progressPaint;
    private final RectF rect = new RectF();

    public StickersDownloadProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public StickersDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    private void initPaint() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0x4DFFFFFF);
        trackPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        rect.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
