/*
 * Draws a rounded rectangle in the fill colour across the shape's size, with an outline in the
 * stroke colour when the stroke width is positive. It paints with its own anti-aliased paint
 * rather than the one passed to draw.
 */
package com.cmcm.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public class RoundRectShape extends Shape {
    private int strokeColor;
    private int fillColor;
    private int cornerRadius;
    private Paint paint;
    private int strokeWidth;

    public RoundRectShape(int strokeColor, int fillColor, int cornerRadius) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = 0;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        canvas.drawARGB(0, 0, 0, 0);
        // A shape narrower or shorter than the stroke draws nothing.
        if (viewWidth < strokeWidth || viewHeight < strokeWidth) {
            return;
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(fillColor);
        // Inset by half the stroke width on each side, so a stroke centred on this edge ends at
        // the shape's border.
        RectF rect = new RectF(strokeWidth * 1.0f / 2, strokeWidth * 1.0f / 2, viewWidth
                - strokeWidth * 1.0f / 2, viewHeight - strokeWidth * 1.0f / 2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.paint);
        if (strokeWidth > 0) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(strokeColor);
            this.paint.setStrokeWidth(strokeWidth);
            rect = new RectF(strokeWidth * 1.0f / 2, strokeWidth * 1.0f / 2, viewWidth
                    - strokeWidth * 1.0f / 2, viewHeight - strokeWidth * 1.0f / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.paint);
        }
    }
}
