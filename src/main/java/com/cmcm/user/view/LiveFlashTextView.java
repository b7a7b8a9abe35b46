/*
 * A TextView that draws a light sweep beneath its text, clipped to a mask bitmap. While flashing
 * is on and the window is visible, each draw composites the mask and a shifted flash bitmap in an
 * offscreen layer, then schedules the next frame 20ms later. The mask is rescaled to the view's
 * size whenever that size becomes known or changes.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class LiveFlashTextView extends TextView {

    /**
     * Static, so every instance draws with one shared Paint; each constructor sets anti-aliasing
     * and fill style on it again.
     */
    private static Paint paint;
    private Bitmap maskBitmap;
    private Bitmap flashBitmap;
    private Matrix shaderMatrix;
    private int flashPosition;
    private boolean flashed = true;
    private boolean windowVisible;

    public LiveFlashTextView(Context context) {
        this(context, null);
    }

    public LiveFlashTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveFlashTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        shaderMatrix = new Matrix();
        // The flash starts 250px left of the view's origin.
        shaderMatrix.postTranslate(-250, 0);
        flashBitmap = loadBitmap(R.drawable.video_live_tag_anim);
        maskBitmap = loadBitmap(R.drawable.video_live_tag_mask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        maskBitmap = scaleBitmap(maskBitmap, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // When either flag is false, no frame is posted and the loop stops; it restarts only after
        // some later draw with both flags true.
        if (flashed && windowVisible) {
            int layer = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint,
                    Canvas.ALL_SAVE_FLAG);
            Xfermode oldMode = paint.getXfermode();

            // The counter runs 0 to 59, moving the flash 6px each frame, 360px in all. On the 61st
            // frame it moves back 360px, so the offset cycles from -250 to +110 and back to -250.
            if (flashPosition < 60) {
                shaderMatrix.postTranslate(6, 0);
                flashPosition++;
            } else {
                flashPosition = 0;
                shaderMatrix.postTranslate(-360, 0);
            }
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            // SRC_ATOP draws the flash only where the mask is already opaque in this layer, so the
            // sweep takes the mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(flashBitmap, shaderMatrix, paint);
            paint.setXfermode(oldMode);
            canvas.restoreToCount(layer);
            postInvalidateDelayed(20);
        }

        // The text is drawn after the layer is restored, so it sits on top of the flash.
        super.onDraw(canvas);

    }

    /**
     * The resource must be a bitmap drawable, or the cast throws ClassCastException.
     */
    private Bitmap loadBitmap(int resId) {
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        return drawable.getBitmap();
    }

    /**
     * Before measurement the bitmap is kept unscaled, and onSizeChanged scales it once a non-zero
     * size arrives.
     */
    public void setMask(Bitmap bitmap) {
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            maskBitmap = bitmap;
        } else {
            maskBitmap = scaleBitmap(bitmap, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * No redraw is requested here; the new value takes effect at the next draw.
     */
    public void setFlashed(boolean flashed) {
        this.flashed = flashed;
    }

    /**
     * For example, a 100x20 origin scaled to 200x40 gets factors 2 and 2, and the result is a
     * filtered copy at the new size.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // A zero-sized origin is returned as is, since a zero-sized source cannot be scaled.
        return width > 0 && height > 0 ? Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true) : origin;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            windowVisible = true;
        } else {
            windowVisible = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
