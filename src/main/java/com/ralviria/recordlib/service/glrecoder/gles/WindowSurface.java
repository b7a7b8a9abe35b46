package com.ralviria.recordlib.service.glrecoder.gles;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An EGL window surface on a Surface or SurfaceTexture, rendered through an EglCore.
 */
public class WindowSurface {
    private static final String TAG = "WindowSurface";

    private EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * Wraps a Surface; when releaseSurface is true, release() releases the Surface too.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Wraps a SurfaceTexture, which the caller keeps and releases.
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    /**
     * Releases the EGL surface, and the Surface when this object owns it.
     */
    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        boolean result = mEglCore.swapBuffers(mEGLSurface);
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * Sets the presentation time of the next frame, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    /**
     * Reads the current frame of this surface, which must be current, into an ARGB_8888 bitmap,
     * top row first. Returns null when the surface has no size.
     */
    public Bitmap getFrameBitmap() {
        int width = mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
        int height = mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        buf.rewind();

        // GL rows run bottom-up; the bitmap wants them top-down.
        int rowBytes = width * 4;
        byte[] row = new byte[rowBytes];
        ByteBuffer flipped = ByteBuffer.allocateDirect(width * height * 4);
        for (int y = height - 1; y >= 0; y--) {
            buf.position(y * rowBytes);
            buf.get(row);
            flipped.put(row);
        }
        flipped.rewind();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(flipped);
        return bmp;
    }
}
