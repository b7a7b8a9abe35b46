/*
 * Draws a ring gauge with a fixed 132dp radius, centered in the view. It has a 315-degree track,
 * nine short ticks at the top edge and a progress arc filled with a two-color sweep gradient
 * chosen by plateType. setProgressWithMax and setData turn counts into an arc angle and request a
 * redraw. onSizeChanged supplies the center and the arcBounds that onDraw needs.
 */
package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

/**
 * 半圆形进度条
 */

public class SemicircleProgressView extends View {

    private float progressSweep = 0;
    /**
     * Integer math gives exactly 315 degrees, so the track runs from 112.5 to 67.5 degrees and
     * leaves a 45-degree gap centered straight down.
     */
    private float maxSweep = 360 * 7 / 8;
    private float startAngle = 0;

    /**
     * The ring diameter; onSizeChanged uses it instead of the view size, so the ring does not
     * scale with the layout.
     */
    private int defaultSize = DimenUtils.dpToPx(264);
    private int strokeWidth = DimenUtils.dpToPx(0x04);

    private int width, height;

    private int radius;
    private int size;
    private int trackColor;
    private int progressColor;

    private RectF arcBounds;
    private Context context;
    private int plateType = 0;
    private int current = 0;
    private int max = 0;
    private Paint tickPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private SweepGradient sweepGradient;
    /**
     * Holds one row per plateType, each with the two sweep colors, so plateType must be 0 or 1.
     */
    private static final int[][] gradientColors = {{0xfffa439b, 0xffffce01}, {0xffc5881d, 0xffe6bb72}};

    public SemicircleProgressView(Context context) {
        this(context, null);
    }

    public SemicircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public SemicircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        trackColor = context.getResources().getColor(R.color.bg_progress_sticker_download);
        progressColor = context.getResources().getColor(android.R.color.holo_orange_dark);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(trackColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(DimenUtils.dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制干净的圆
        canvas.drawArc(arcBounds, 112.5f, maxSweep, false, trackPaint);
        canvas.drawLine(width / 2, DimenUtils.dpToPx(3), width / 2, 0, tickPaint);
        for (int i = 1; i <= 4; i++) {
            // Ticks sit at multiples of 31.5 degrees from the top. There are four to the left, the
            // top one, and then, after rotating back by 126, four to the right, nine in all.
            canvas.rotate(-31.5f, width / 2, height / 2);
            canvas.drawLine(width / 2, DimenUtils.dpToPx(3), width / 2, 0, tickPaint);
        }

        canvas.rotate(126f, width / 2, height / 2);

        for (int i = 1; i <= 4; i++) {
            canvas.rotate(31.5f, width / 2, height / 2);
            canvas.drawLine(width / 2, DimenUtils.dpToPx(3), width / 2, 0, tickPaint);
        }
        // Undoes the net rotation so the progress arc below is drawn in unrotated coordinates.
        canvas.rotate(-126f, width / 2, height / 2);

        sweepGradient = new SweepGradient(width / 2, height / 2, gradientColors[plateType], null);
        Matrix matrix = new Matrix();
        // A sweep gradient begins at 3 o'clock. Rotating it by 111.5 puts its seam one degree
        // before the arc start at 112.5, so the seam falls outside the arc and the colors run from
        // the first entry toward the second along it.
        matrix.setRotate(111.5f, width / 2, height / 2);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        canvas.drawArc(arcBounds, 112.5f, progressSweep, false, progressPaint);

    }

    /**
     * 随着进度更新
     */
    public final void setProgressWithMax(int max, int current) {
        this.current = current;
        this.max = max;
        // The fraction of max maps onto the 315-degree track: max 200 and current 50 give 0.25
        // times 315, or 78.75 degrees. The result is not clamped.
        progressSweep = ((float) this.current / this.max) * maxSweep;
        postInvalidate();
    }

    public void setData(int current) {
        this.current = current;
        // Reuses the max stored by the last setProgressWithMax call, so that method should be
        // called first.
        progressSweep = ((float) this.current / this.max) * maxSweep;
        postInvalidate();
    }


    /**
     * 设置进度条颜色
     *
     * @param plateType 渐变色下标
     */
    public void setPlateType(int plateType) {
        if (this.plateType == plateType) {
            return;
        }
        this.plateType = plateType;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minW = getSuggestedMinimumWidth();
        int minH = getSuggestedMinimumHeight();

        int w = measureSize(widthMeasureSpec, minW);
        int h = measureSize(heightMeasureSpec, minH);

        setMeasuredDimension(w, h);
    }

    private static int measureSize(int measureSpec, int supportSize) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);

        // AT_MOST caps the suggested minimum at the parent's limit and UNSPECIFIED keeps it, so
        // with wrap_content the view is only as large as its minWidth, minHeight or background
        // allow.
        switch (mode) {
            case MeasureSpec.AT_MOST:
                supportSize = Math.min(size, supportSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
            default:
                supportSize = size;
                break;
        }
        return supportSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
        size = defaultSize;
        radius = size / 2;
        arcBounds = new RectF(width / 2 - radius, height / 2 - radius, width / 2 + radius,
                height / 2 + radius);
    }
}
