/*
 * Draws a drawable resource behind the TextView's text, stretched to the measured size and tinted
 * with the color string given to setColor. Each measure pass decodes and rescales the bitmap.
 * onDraw then draws it into a layer, recolors only its covered pixels and finally lets TextView
 * draw the text on top. setColor must be called with a parseable color before the first draw.
 */
package com.cmcm.user.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.TextView;

import com.live.royal.R;

public class MainHostTagView2 extends TextView {
    private String color;
    private Paint paint;
    private Bitmap bitmap;

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle);
        // The image is scaled to the measured width and height so it fills the view exactly.
        bitmap = resizeBitmap(bitmap, getMeasuredWidth(), getMeasuredHeight());
    }

    private Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(1.0f * scaleWidth, 1.0f * scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = null;
        // A zero-sized source skips createBitmap and falls back to the original bitmap. Otherwise,
        // for example, a 20x10 source resized to 200x40 is scaled by 10 horizontally and 4
        // vertically.
        if (width > 0 && height > 0) {
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }
        return resizedBitmap != null ? resizedBitmap : bm;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override protected void onDraw(Canvas canvas) {
        final int saved =
                canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint, Canvas.ALL_SAVE_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // SRC_ATOP keeps the layer's alpha, so the color fills only the pixels where the bitmap is
        // opaque.
        canvas.drawColor(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        canvas.restoreToCount(saved);
        // The text is drawn after the layer is restored, so it sits above the tinted shape and is
        // not blended with it.
        super.onDraw(canvas);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected MainHostTagView2() {
        super(null);
    }
}
