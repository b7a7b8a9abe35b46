/*
 * Draws a circular progress indicator: a background ring, then either a centre bitmap or a filled
 * disc, a centred percentage or custom text, and a progress arc. Attributes are read once in the
 * constructor. onSizeChanged decodes the bitmap, builds the typeface and measures the text
 * baseline, and onDraw uses these on every frame. setProgress and setMax check their ranges under
 * the object lock, and setProgress posts a redraw, so progress can be updated from a worker
 * thread. Apart from setCentreDrawableId, the other setters only store values, which show on the
 * next redraw.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livesdk.R;

public class RoundProgressBar extends View {
    private Paint paint = new Paint();

    private LinearGradient linearGradient;
    private SweepGradient sweepGradient;
    private int[] gradientColors;
    private Typeface typeface;
    private float textBaseline;

    private int circleColor;
    private int circle1ProgressColor;
    private int circle2ProgressColor;

    private int textColor;
    private float textSize;
    private int textStyle;
    private float roundWidth;
    private int max;
    private int progress, stepMax;
    private int centreDrawableId;
    private int backColor;
    private int startAngle;
    private Bitmap centreBitmap;
    private boolean textIsDisplayable;
    /**
     * 0 draws a clockwise ring arc, 1 a filled pie wedge and 2 a counter-clockwise ring arc; only
     * 0 and 2 show the text.
     */
    private int style;
    private String textStr;

    private static final int STROKE = 0;
    private static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Get all custom properties
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
                0xFFFF0000);
        circle1ProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_round1ProgressColor,
                0xFF00FF00);
        circle2ProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_round2ProgressColor,
                0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textProgressColor,
                0xFF00FF00);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textProgressSize,
                20);
        textStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_textStyle, Typeface.NORMAL);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth,
                5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        // Defaults to 100, the full percent range. stepMax is compared against the percent, not the
        // raw progress, when picking between the two arc colours.
        stepMax = mTypedArray.getInteger(R.styleable.RoundProgressBar_stepMax, 100);
        textIsDisplayable = mTypedArray.getBoolean(
                R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
        startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startAngle, -90);
        backColor = mTypedArray.getColor(R.styleable.RoundProgressBar_backColor, Color.TRANSPARENT);
        centreDrawableId = mTypedArray.getResourceId(R.styleable.RoundProgressBar_backDrawable, 0);
        mTypedArray.recycle();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradientColors = new int[]{Color.BLACK, Color.WHITE};
        sweepGradient = new SweepGradient(w / 2, h / 2, gradientColors, null);
        linearGradient = new LinearGradient(0, 0, w, h, gradientColors, null, Shader.TileMode.CLAMP);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Decoded again on every size change; when this yields null, onDraw falls back to the
        // backColor disc.
        centreBitmap = BitmapFactory.decodeResource(getResources(), centreDrawableId);
        typeface = Typeface.create(Typeface.DEFAULT, textStyle);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the middle of the glyphs. With ascent -20 and descent 5 it is -7.5, and
        // drawing at centre minus it puts the baseline 7.5 px below centre.
        textBaseline = (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 1 The center of the circle
         */
        int centre = getWidth() / 2;

        // Half the width serves as the centre on both axes, so the ring sits centred only when the
        // view is square.
        float centreF = (float) centre;
        /**
         * 2 Radius
         */
        int radius = (int) (centreF - roundWidth / 2);

        /**
         * 3 The background ring
         */
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        // The stroke is centred on the circle path, so the radius is shrunk by half the stroke to
        // keep the ring inside the view. Width 100 and roundWidth 10 give centre 50, radius 45 and
        // a ring from 40 to 50.
        canvas.drawCircle(centreF, centreF, radius, paint);
        //4. Centre bitmap, or a filled background circle
        if (centreBitmap != null) {
            //Half the side of the square the bitmap is drawn into
            int distance = (int) (centreF - roundWidth + 1.0f);
            // With the same numbers the half-side is 41, so the bitmap square spans 9 to 91 and
            // reaches 1 px under the ring's inner edge at 40.
            RectF oval = new RectF(centre - distance, centre - distance, centre + distance, centre + distance);
            // Opaque white keeps the bitmap at full opacity; the ring colour is put back
            // afterwards.
            paint.setColor(0xffffffff);
            canvas.drawBitmap(centreBitmap, null, oval, paint);
            paint.setColor(circleColor);
        } else if (backColor != 0) {
            paint.setAntiAlias(true);
            // Transparent is 0, so the default backColor draws no disc. The disc shares the ring
            // radius, so it covers the inner half of the ring.
            paint.setColor(backColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centreF, centreF, radius, paint);
        }

        /**
         * 5 Draw percentage
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        // Truncates toward zero: progress 37 of max 40 gives 92.5 and shows 92%.
        int percent = (int) (((float) progress / (float) max) * 100);
        // A non-empty textStr replaces the percentage; its width is measured so the text can be
        // centred horizontally.
        float textWidth = paint.measureText(TextUtils.isEmpty(textStr) ? (percent + "%") : textStr);

        if (textIsDisplayable && percent >= 0 && style == STROKE) {
            canvas.drawText(TextUtils.isEmpty(textStr) ? (percent + "%") : textStr, centreF - textWidth / 2,
                    centreF - textBaseline, paint);
        } else if (textIsDisplayable && percent >= 0 && style == 2) {
            canvas.drawText(TextUtils.isEmpty(textStr) ? (percent + "%") : textStr, centreF - textWidth / 2,
                    centreF - textBaseline, paint);
        }

        paint.setStrokeWidth(roundWidth);

        /**
         * 6 Arc Rectangle
         */
        if (percent <= stepMax) {
            // With stepMax 60, a percent of 61 switches to the second colour; with the default of
            // 100, the second colour needs progress above max.
            paint.setColor(circle1ProgressColor);//Setting the color of the progress arc
        } else {
            paint.setColor(circle2ProgressColor);//Setting the color of the progress arc
        }

        // The same square as the background ring, so the arc lies exactly on it.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                float sweep = progress * 360f / max;
                // Sweeps at or above 356 degrees snap to a full circle: 99 of 100 gives 356.4 and
                // draws a closed ring.
                if (sweep >= 356) sweep = 360;
                canvas.drawArc(oval, startAngle, sweep, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter true closes the arc through the centre into a pie wedge. The sweep
                    // uses integer arithmetic, so 1 of 7 gives 51 degrees.
                    canvas.drawArc(oval, startAngle, (progress) * 360 / max, true, paint);  //The last one is the center of the circle
                }
                break;
            }
            case 2: {
                paint.setStyle(Paint.Style.STROKE);
                float sweep = progress * 360f / max;
                if (sweep >= 356) sweep = 360;
                // The negative sweep draws counter-clockwise from startAngle, filling the ring in
                // the other direction.
                canvas.drawArc(oval, startAngle, -sweep, false, paint);
                break;
            }
        }
    }


    public synchronized int getMax() {
        return max;
    }

    /**
     * Setting the maximum amount of progress
     */
    public synchronized void setMax(int max) {
        // Leaves progress as it is and does not invalidate, so the new scale shows at the next
        // redraw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Get progress
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Setting the progress
     * This method supports multithreading
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped: with max 100, 150 stores 100. postInvalidate schedules the
        // redraw from any thread.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Setting the text in the middle
     */
    public void setTextStr(String textStr) {
        // No redraw is requested; the text appears on the next draw. An empty or null string
        // brings back the percentage.
        this.textStr = textStr;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircle1ProgressColor() {
        return circle1ProgressColor;
    }

    public void setCircle1ProgressColor(int circle1ProgressColor) {
        this.circle1ProgressColor = circle1ProgressColor;
    }

    public int getCircle2ProgressColor() {
        return circle2ProgressColor;
    }

    public void setCircle2ProgressColor(int circle2ProgressColor) {
        this.circle2ProgressColor = circle2ProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // onDraw applies textSize to the paint on every frame, so the change shows at the next
        // redraw; the baseline offset stays as measured in onSizeChanged.
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public int getCentreDrawableId() {
        return centreDrawableId;
    }

    public void setCentreDrawableId(int centreDrawableId) {
        // Decodes only when the id changes and then posts a redraw, so repeated calls with the
        // same id do no work.
        if (this.centreDrawableId != centreDrawableId) {
            this.centreDrawableId = centreDrawableId;
            centreBitmap = BitmapFactory.decodeResource(getResources(), centreDrawableId);
            postInvalidate();
        }
    }

}
