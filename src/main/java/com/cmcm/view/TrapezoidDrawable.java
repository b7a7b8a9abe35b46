package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that fills a trapezoid with a horizontal two-colour gradient. The left-side
 * piece slants on its right edge; initRightSide makes the piece that slants on its left edge, so
 * the two fit together. The slant follows the layout direction.
 */
public class TrapezoidDrawable extends View {
    public int[] gradientColors = new int[]{0x99000000, 0x99000000};
    private boolean rightSide = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TrapezoidDrawable(Context context) {
        super(context);
    }

    public TrapezoidDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrapezoidDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initRightSide() {
        rightSide = true;
        invalidate();
    }

    public void setShaderColor(int[] colors) {
        if (colors != null && colors.length >= 2) {
            gradientColors[0] = colors[0];
            gradientColors[1] = colors[1];
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The slant takes a third of the height in width.
        float slant = Math.min(w, h / 3f);
        boolean slantOnLeft = rightSide != (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        path.reset();
        if (slantOnLeft) {
            path.moveTo(slant, 0);
            path.lineTo(w, 0);
            path.lineTo(w, h);
            path.lineTo(0, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w - slant, h);
            path.lineTo(0, h);
        }
        path.close();
        paint.setShader(new LinearGradient(0, 0, w, 0, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
    }
}
