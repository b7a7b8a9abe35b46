/*
 * Paints white outside a rounded rectangle that fills the view with corner radius r, leaving the
 * inside see-through, and passes touches on. setRadius only stores r. onDraw adds four corner
 * circles and two overlapping rectangles to one Path, clips to the area outside it, and fills that
 * area with white.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularMaskView extends View {
    Paint paint = new Paint();
    Path path = new Path();
    RectF h = new RectF();
    RectF v = new RectF();
    int r = 0;

    public CircularMaskView(Context context) {
        super(context);
    }

    public CircularMaskView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CircularMaskView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Takes effect on the next draw; nothing here requests one.
     */
    public void setRadius(int radius) {
        r = radius;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setTextSize(30);
        // h spans the full height between the left and right radii, and v the full width between
        // the top and bottom ones; for example, 200x100 with r 20 gives h from x 20 to 180 and v
        // from y 20 to 80.
        h.left = r;
        h.top = 0;
        h.right = canvas.getWidth() - r;
        h.bottom = canvas.getHeight();
        v.left = 0;
        v.top = r;
        v.right = canvas.getWidth();
        v.bottom = canvas.getHeight() - r;

        path.addCircle(r,         r,                         r, Path.Direction.CCW);
        path.addCircle(canvas.getWidth() - r, r, r, Path.Direction.CCW);
        path.addCircle(r,         canvas.getHeight() - r, r, Path.Direction.CCW);
        path.addCircle(canvas.getWidth() - r, canvas.getHeight() - r, r, Path.Direction.CCW);
        path.addRect(h, Path.Direction.CCW);
        path.addRect(v, Path.Direction.CCW);

        // DIFFERENCE removes the path from the clip, so drawColor reaches only the four corner
        // areas outside the circles.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.WHITE);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false reports the touch as unhandled, so it goes on to the views beneath.
        return false;
    }
}
