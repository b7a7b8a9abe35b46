/*
 * Wraps one YUV 4:2:0 frame (width times height luma bytes plus half as many chroma bytes) and
 * hands it to the native yuvutils library, loaded once when the class is first used, for rotation
 * and conversion to an ARGB bitmap. The constructor copies the caller's bytes into a static buffer
 * that every instance shares, so building a new image replaces the pixels seen by any earlier
 * instance. rotateBy changes the pixels and dimensions in place and returns this, so calls can be
 * chained into toBitmap.
 */
package com.cmcm.yuvutils;

import android.graphics.Bitmap;

public class Yuv420Image {
    static private byte[] sharedData;
    static private byte[] scaleBuffer;
    static private byte[] cropBuffer = null;
    static {
        System.loadLibrary("yuvutils");
    }
    /**
     * Drops the static buffers; instances already built keep their own reference to the old array,
     * and the next constructor allocates a fresh one.
     */
    static public void releaseBuffers() {
        sharedData = null;
        scaleBuffer = null;
        cropBuffer = null;
    }

    protected byte[] data;

    protected int planeMode;
    protected int width;
    protected int height;
    protected static native void scale(byte[] src, int srcWidth, int srcHeight,
                                       byte[] dst, int dstWidth, int dstHeight);
    protected static native void swapUV(byte[] data, int width, int height);
    protected static native void crop(byte[] src, int sw, int sh,
                                      byte[] dst, int x, int y, int dw, int dh);
    protected static native int[] genBitmap(byte[] yuv, int width, int height);
    protected static native void rotate(byte[] yuv, int width, int height, int rotation);

    public Yuv420Image(byte[] yuvData, int width, int height) {
        // Both sides must be even and non-negative; for 640x480 the data must then be exactly
        // 640*480*3/2 = 460800 bytes.
        if (width < 0 || height < 0 || (width & 0x1) != 0
                || (height &0x1) != 0)
            throw new IllegalArgumentException("Invalid width and/or height.");
        if (yuvData == null || yuvData.length != width * height * 3 / 2)
            throw new IllegalArgumentException("Invalid data.");
        // The shared buffer only grows, so it can be longer than this frame; width and height, not
        // data.length, mark the valid bytes.
        if (sharedData == null || sharedData.length < yuvData.length)
            sharedData = new byte[yuvData.length];
        System.arraycopy(yuvData, 0, sharedData, 0, yuvData.length);
        data = sharedData;
        planeMode = 1;
        this.width = width;
        this.height = height;
    }

    public final Yuv420Image rotateBy(int degree) {
        if (degree % 90 != 0)
            return this;
        // Negative angles are normalised to 0..359, e.g. -90 % 360 = -90, plus 360 gives 270.
        degree = degree % 360;
        if (degree < 0)
                degree += 360;
        if (degree == 0)
            return this;
        rotate(data, width, height, degree);
        // Quarter turns swap the sides without a temporary: 640x480 becomes width 1120, height
        // 640, then width 480.
        if (degree % 180 == 90) {
            width += height;
            height = width - height;
            width = width - height;
        }
        return this;
    }

    public final Bitmap toBitmap() {
        try {
            try {
                // Exceptions are printed, any other Throwable is swallowed, and both cases fall
                // through to return null.
                return Bitmap.createBitmap(genBitmap(data, width, height), width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
        }
        return null;
    }
}
