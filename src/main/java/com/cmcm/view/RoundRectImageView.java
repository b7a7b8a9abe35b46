/*
 * Clips a bitmap-backed image to a rounded square centred in the area where the bitmap is drawn.
 * onDraw maps the drawable bounds through the image matrix, adds padding and takes the largest
 * centred square. It then paints an opaque rounded mask into a saved layer and lets the superclass
 * draw the bitmap with SRC_IN, so only pixels under the mask remain. Other drawables, or a view
 * with zero width, draw unchanged.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class RoundRectImageView extends LowMemImageView {

    private PorterDuffXfermode xfermode;

    private int radius;
    private RectF bounds;
    private Drawable sourceDrawable;
    private String url;

    public RoundRectImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }


    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundRectImageView);
            // Whole pixels, with 0 when absent, which gives square corners.
            radius = a.getDimensionPixelSize(R.styleable.roundRectImageView_roundRadius, 0);
            a.recycle();
        }


        if (xfermode == null) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {


        sourceDrawable = getDrawable();

        if (sourceDrawable == null || !(sourceDrawable instanceof BitmapDrawable)
                || getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }

        // The mask is drawn with the bitmap's own paint, so the SRC_IN mode set on it below
        // applies when the superclass draws the bitmap.
        Paint source = ((BitmapDrawable) sourceDrawable).getPaint();


        bounds = new RectF(sourceDrawable.getBounds());
        Matrix mat = getImageMatrix();
        mat.mapRect(bounds);

        RectF realBounds = new RectF();

        if (bounds.width() != bounds.height()) {
            bounds.offset(getPaddingLeft(), getPaddingTop());
            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            float dlt = width > height ? height : width;
            // For mapped bounds 200 wide and 100 high, dlt is 100 and hdlt is 50, so the square
            // runs from left+50 to left+150 at full height.
            float hdlt = (Math.abs(width - height)) / 2;
            if (width > height) {
                realBounds.set(bounds.left + hdlt, bounds.top, bounds.left + hdlt + dlt, bounds.top + dlt);
            } else {
                realBounds.set(bounds.left, bounds.top + hdlt, bounds.left + dlt, bounds.top + hdlt + dlt);
            }
        } else {
            // Here realBounds and bounds are the same object, so this single offset moves both.
            realBounds = bounds;
            realBounds.offset(getPaddingLeft(), getPaddingTop());
        }


        int sc = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);

        source.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        //Draw the rounded mask in opaque black
        source.setColor(0xFF000000);
        canvas.drawRoundRect(realBounds, radius, radius, source);
        Xfermode xfermode1 = source.getXfermode();
        // SRC_IN keeps only the part of the bitmap that lies inside the mask
        source.setXfermode(xfermode);

        super.onDraw(canvas);
        // The paint belongs to the drawable, so its earlier mode is restored before the drawable
        // draws anywhere else.
        source.setXfermode(xfermode1);
        canvas.restoreToCount(sc);
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
