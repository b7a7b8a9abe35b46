package com.cmcm.live.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales and mirrors bitmaps.
 */
public class BitmapUtils {

    public static Bitmap scale(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap flipped left to right. */
    public static Bitmap mirror(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
