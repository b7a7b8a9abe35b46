/*
 * Forwards captured texture frames to a CommonIMLive instance and reports a configurable size,
 * while offering no Surface of its own. The size comes from the constructor and can be replaced
 * later with setResolution. getSurface returns null, and both surface callbacks do nothing.
 */
package com.ralviria.recordlib.service.model.processor;

import android.view.Surface;

public class TextureTransporter extends BaseProcessor implements SurfaceProcessor {

    private static final String TAG = "TextureTransporter";
    CommonIMLive mLiveSolution;

    private int mWidth;
    private int mHeight;

    public TextureTransporter(CommonIMLive imLive, int width, int height) {
        super(5);

        mLiveSolution = imLive;

        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Changes only the values reported by getWidth and getHeight. Frames passed to
     * onTextureFrameCaptured carry their own width and height.
     */
    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onSurfaceUpdated(long pts) {
    }

    @Override
    public void onSurfaceFailed() {
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    public void onTextureFrameCaptured(int textureId, int width, int height, float[] transform, long timestamp) {
        // With a null CommonIMLive, each captured frame is silently ignored.
        if (mLiveSolution != null) {
            mLiveSolution.onTextureFrameCaptured(textureId, width, height, transform, timestamp);
        }
    }
}
