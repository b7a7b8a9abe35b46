package com.cm.graphics;

import android.graphics.Bitmap;

/**
 * Blends a mask into a decoded frame, for the gift frame decoder.
 */
public class CMGraphics {

    /**
     * Writes the mask into the alpha channel of {@code color}, in place. The mask value is the
     * mask's own alpha for an ALPHA_8 mask and its red channel otherwise, as the canvas path of
     * the caller reads it. {@code mode} is the blend the caller asks for; 2 is the only one it
     * uses (mask to alpha). Returns 0 on success and -1 when the bitmaps cannot be blended
     * (recycled, immutable, or of different sizes).
     */
    public static int blendBitmap(Bitmap color, Bitmap mask, int mode) {
        if (mode != 2 || color == null || mask == null || color.isRecycled() || mask.isRecycled()
                || !color.isMutable() || color.getWidth() != mask.getWidth() || color.getHeight() != mask.getHeight()) {
            return -1;
        }
        int width = color.getWidth();
        int height = color.getHeight();
        int[] colorRow = new int[width];
        int[] maskRow = new int[width];
        boolean alphaMask = mask.getConfig() == Bitmap.Config.ALPHA_8;
        for (int y = 0; y < height; y++) {
            color.getPixels(colorRow, 0, width, 0, y, width, 1);
            mask.getPixels(maskRow, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int a = alphaMask ? (maskRow[x] >>> 24) : ((maskRow[x] >> 16) & 0xFF);
                colorRow[x] = (a << 24) | (colorRow[x] & 0x00FFFFFF);
            }
            color.setPixels(colorRow, 0, width, 0, y, width, 1);
        }
        return 0;
    }
}
