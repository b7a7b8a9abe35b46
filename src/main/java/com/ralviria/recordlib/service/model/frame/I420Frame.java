/*
 * Describes one raw video image with its size, planar or semi-planar layout, rotation, per-plane
 * row strides, a pixel-format code, an index and a string id, on top of the Frame data and
 * timestamp. Buffer sizing assumes 4:2:0 chroma. Setting the width resets all four strides, so
 * custom strides must be set after width(int).
 */
package com.ralviria.recordlib.service.model.frame;

import com.ralviria.recordlib.service.model.base.Frame;

public class I420Frame extends Frame {

    /**
     * A shared instance built by the default constructor: no data, zero size and zero timestamp.
     */
    public static final I420Frame EOS = new I420Frame();
    public static final int PIXEL_FORMAT_I420 = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_RGBA = 4;

    private int mWidth;
    private int mHeight;
    private boolean mSemiPlanar;
    private int mRotationDegrees;
    private int mYStride;
    private int mUStride;
    private int mVStride;
    private int mUVStride;
    private int mFormat;
    /**
     * Set to -1 by the constructor until an index is assigned.
     */
    private int mIndex;
    private String mId;

    public I420Frame(byte[] data, int width, int height, boolean semiPlanar, int rotationDegrees,
                     long nanostimeStamp) {
        super(data, nanostimeStamp, StreamType.VIDEO);
        mIndex = -1;
        // The format starts as I420 even when semiPlanar is true; callers change it with
        // format(int).
        mFormat = PIXEL_FORMAT_I420;
        width(width);
        height(height);
        mSemiPlanar = semiPlanar;
        mRotationDegrees = rotationDegrees;
    }

    public I420Frame() {
        this(null, 0, 0, false, 0, 0);
    }

    public int width() {
        return mWidth;
    }

    /**
     * Strides follow from the width: for 640, the Y and UV strides become 640 and the U and V
     * strides 320.
     */
    public void width(int width) {
        mWidth = width;
        yStride(width);
        uStride(width / 2);
        vStride(width / 2);
        uvStride(width);
    }

    public int height() {
        return mHeight;
    }

    public void height(int height) {
        mHeight = height;
    }

    public boolean semiPlanar() {
        return mSemiPlanar;
    }

    public void semiPlanar(boolean semiPlanar) {
        mSemiPlanar = semiPlanar;
    }

    public int rotationDegrees() {
        return mRotationDegrees;
    }

    public void rotationDegrees(int rotationDegrees) {
        mRotationDegrees = rotationDegrees;
    }

    public int yStride() {
        return mYStride;
    }

    public void yStride(int yStride) {
        mYStride = yStride;
    }

    public int uStride() {
        return mUStride;
    }

    public void uStride(int uStride) {
        mUStride = uStride;
    }

    public int vStride() {
        return mVStride;
    }

    public void vStride(int vStride) {
        mVStride = vStride;
    }

    public int uvStride() {
        return mUVStride;
    }

    public void uvStride(int uvStride) {
        mUVStride = uvStride;
    }

    public void id(String id) {
        mId = id;
    }

    public String id() {
        return mId;
    }

    public void index(int index) {
        mIndex = index;
    }

    public int index() {
        return mIndex;
    }

    public void format(int format) {
        mFormat = format;
    }

    public int format() {
        return mFormat;
    }

    /**
     * One luma byte per pixel plus half as many chroma bytes; 640x480 needs 460800 bytes.
     */
    public void realloc(int width, int height) {
        realloc(width * height * 3 / 2);
    }

    /**
     * Copies the base data, then size, layout, rotation and format code.
     */
    public void copy(I420Frame frame) {
        super.copy(frame);
        mWidth = frame.mWidth;
        mHeight = frame.mHeight;
        mSemiPlanar = frame.mSemiPlanar;
        mRotationDegrees = frame.mRotationDegrees;
        format(frame.format());
    }

}
