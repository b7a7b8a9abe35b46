/*
 * TextView that paints its text with a horizontal linear gradient across its measured width. The
 * colours come from styled attributes, with defaults. A middle colour equal to white gives a
 * two-stop gradient of start and end; any other middle colour gives three stops. onDraw rebuilds
 * the shader on every draw before the normal text drawing, so colour changes take effect on the
 * next draw.
 */
package com.cmcm.dynamic.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class GradientTextView extends TextView {

    private int startColor;
    private int endColor;
    private int middleColor;

    public GradientTextView(Context context){
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public GradientTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GradientTextView);
        // Any attribute left unset takes its default. The middle colour defaults to white, which
        // selects the two-stop gradient.
        if (typedArray != null){
            startColor = typedArray.getColor(R.styleable.GradientTextView_startColor, 0xff00d7fe);
            middleColor = typedArray.getColor(R.styleable.GradientTextView_middleColor, Color.WHITE);
            endColor = typedArray.getColor(R.styleable.GradientTextView_endColor, 0xfffe00ff);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint tp = getPaint();
        // Null positions spread the colours evenly, so with three stops the middle colour sits at
        // half the width.
        LinearGradient lg = new LinearGradient(0, 0, getMeasuredWidth(), 0, middleColor == Color.WHITE ? new int[]{startColor, endColor} : new int[]{startColor, middleColor, endColor}, null, Shader.TileMode.REPEAT);
        tp.setShader(lg);
        super.onDraw(canvas);
    }

    /**
     * Uses the measured width, which is 0 before layout; onDraw rebuilds the shader anyway. A
     * redraw is requested here, so the new colours show without waiting for another one.
     */
    public final void setGradientColors(int start, int end) {
        startColor = start;
        endColor = end;
        TextPaint tp = getPaint();
        LinearGradient lg = new LinearGradient(0, 0, getMeasuredWidth(), 0, middleColor == Color.WHITE ? new int[]{startColor,endColor} : new int[]{startColor, middleColor, endColor}, null, Shader.TileMode.REPEAT);
        tp.setShader(lg);
        invalidate();
    }
}
