package com.cmcm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Combines a video frame with the page drawn over it into one picture.
 */
public class BitmapUtil {
    private static final BitmapUtil INSTANCE = new BitmapUtil();

    public static BitmapUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A picture of the overlay's size times scale: the video frame stretched to fill it, the
     * overlay drawn on top. Null when either is missing or the result would be empty.
     */
    public static Bitmap overlayScaled(Bitmap video, Bitmap overlay, float scale) {
        if (video == null || overlay == null) {
            return null;
        }
        int width = Math.round(overlay.getWidth() * scale);
        int height = Math.round(overlay.getHeight() * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(video, null, dst, paint);
        canvas.drawBitmap(overlay, null, dst, paint);
        return result;
    }
}
