package com.cmcm.live.utils;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps with box blurs (three passes approach a gaussian blur).
 */
public class Blur {

    public static Bitmap blur(Bitmap bitmap, int radius) {
        return boxBlur(bitmap, radius, 3);
    }

    public static Bitmap fastBlur(Bitmap bitmap, int radius) {
        return boxBlur(bitmap, radius, 1);
    }

    private static Bitmap boxBlur(Bitmap bitmap, int radius, int passes) {
        if (bitmap == null || bitmap.isRecycled() || radius < 1) {
            return bitmap;
        }
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        for (int p = 0; p < passes; p++) {
            blurLine(pix, tmp, w, h, radius, true);
            blurLine(tmp, pix, w, h, radius, false);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass along rows (horizontal) or columns, averaging 2 * radius + 1 pixels. */
    private static void blurLine(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = horizontal ? src[line * w + k] : src[k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int value = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    dst[line * w + i] = value;
                } else {
                    dst[i * w + line] = value;
                }
            }
        }
    }
}
