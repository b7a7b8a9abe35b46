/*
 * Text view that paints an outline behind its text. onDraw first draws the same string with a
 * stroke-style paint, then lets TextView draw the fill on top. initPaint copies size, typeface,
 * flags and alpha from the view's own paint when the view is constructed, and later changes to
 * those on the view are not copied into the outline paint. onMeasure widens the view so the text
 * plus the stroke on both sides fits.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torrovex.cmvideo.chat.R;

/**
 * 带描边的textview
 */

public class StrokeTextView extends TextView {
    private int strokeColor;
    private float strokeWidth;
    private TextPaint strokePaint;
    /**
     * Never changed in this class, so the outline is drawn whenever a stroke paint exists.
     */
    private boolean drawStroke = true;

    public StrokeTextView(Context context
            , int strokeColorParam, float strokeWidthParam) {
        super(context);

        initPaint(strokeColorParam, strokeWidthParam);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StrokeTextView);
        // Outline color and width come from the borderColor and borderSize XML attributes. A
        // missing size gives a zero-width stroke.
        initPaint(a.getColor(R.styleable.StrokeTextView_borderColor, 0xFFFFFF)
                , a.getDimension(R.styleable.StrokeTextView_borderSize, 0f));
        a.recycle();
    }

    public StrokeTextView(Context context, AttributeSet attrs,
                          int defStyleAttr, int strokeColorParam, float strokeWidthParam) {
        super(context, attrs, defStyleAttr);

        initPaint(strokeColorParam, strokeWidthParam);
    }

    private void initPaint(int strokeColorParam, float strokeWidthParam) {
        strokeColor = strokeColorParam;
        strokeWidth = strokeWidthParam;

        strokePaint = new TextPaint();
        TextPaint innerPaint = getPaint();

        strokePaint.setTextSize(innerPaint.getTextSize());
        strokePaint.setTypeface(innerPaint.getTypeface());
        strokePaint.setFlags(innerPaint.getFlags());
        strokePaint.setAlpha(innerPaint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a stroke paint, TextView's own measurement stands.
        if (null == strokePaint) {
            return;
        }
        String text = getText().toString();
        // For example, text measuring 50 px with 8 px padding on each side and a 2 px stroke gives
        // 50 + 8 + 8 + 4 = 70. The larger of this and TextView's width wins, and the height is
        // kept.
        int w = (int)(strokePaint.measureText(text) + getPaddingLeft() + getPaddingRight() + (2 * strokeWidth));
        int h = getMeasuredHeight();
        setMeasuredDimension(Math.max(w, getMeasuredWidth()), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawStroke && strokePaint != null) {
            strokePaint.setColor(strokeColor);
            String text = getText().toString();

            // Centers the outline horizontally, shifted by half the padding difference. For
            // example, width 100, text 60, start padding 10 and end padding 4 give (100 - 60 - (4
            // - 10)) / 2 = 23.
            float startX = (getWidth() - strokePaint.measureText(text) - ((getPaddingEnd() - getPaddingStart()))) / 2;
            float baseline = getBaseline();

            // Uses TextView's baseline, so the outline lines up vertically with the fill that
            // super.onDraw draws afterwards.
            canvas.drawText(text, startX, baseline, strokePaint);
        }

        super.onDraw(canvas);
    }

    public void setBorderColor(int color) {
        // Does not invalidate, so onDraw applies the new color at the next redraw.
        strokeColor = color;
    }
}
