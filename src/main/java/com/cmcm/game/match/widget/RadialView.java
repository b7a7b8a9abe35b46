/*
 * Draws a fan of nine filled pie sectors across roughly the upper half of the view's oval, shaded
 * by a radial gradient that fades the chosen color out toward the edge. The paint and gradient are
 * built on the first draw only. So setRadialColor must be called before then, and the gradient
 * keeps the view size from that draw.
 */
package com.cmcm.game.match.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RadialView extends View {

    public static final int[] colors = new int[]{0XFFFFFFFF, 0XFFFFF07F};

    private int color = colors[0];
    private Paint paint;

    public RadialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadialView(Context context) {
        this(context, null);
    }

    public RadialView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRadialColor(int rc) {
        this.color = rc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            int[] shaderColors;
            shaderColors = new int[4];
            shaderColors[0] = color;
            // The masks keep the color bits and cut the alpha: an opaque color gets alpha 0x75,
            // then 0x0a, then 0, giving a fade out toward the radius.
            shaderColors[1] = color & 0x75ffffff;
            shaderColors[2] = color & 0xaffffff;
            shaderColors[3] = color & 0x0;
            paint.setShader(new RadialGradient(getWidth() / 2, getHeight() / 2, getHeight() / 2,
                    shaderColors, null, Shader.TileMode.CLAMP));
        }
        RectF oval = new RectF(canvas.getClipBounds());
        int sectorCount = 9;

        // sectors are spaced 22.5 degrees apart, each sweeping 13.5 degrees
        for (int i = 0; i < sectorCount; i++) {
            // With i from 0 to 8, start angles run from 174.375 to 354.375, so the last sector
            // ends at 367.875.
            canvas.drawArc(oval, i * 360 / 16.0F + 174.375F, 13.500001F, true, paint);
        }
    }
}
