/*
 * Creates an offscreen Surface backed by a GL texture through a SurfaceTexture and forwards each
 * frame update to an overridable hook. Creation, release and update all run synchronously on the
 * renderer's GL thread through glExecuteSync; if the weakly held renderer is gone, that work is
 * skipped. On each onSurfaceUpdated call the timestamp is stored. The update runnable then asks
 * the renderer for the window surface tied to this object and calls onFrameUpdated, or calls
 * onSurfaceFailed if none is available.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ralviria.recordlib.service.glrecoder.gles.GlUtil;
import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class OffscreenSurface extends SurfaceWrapper {
    private int mTexture;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Runs on the GL thread and builds a texture of the given size, a SurfaceTexture over it sized
     * to match, and a Surface for producers to draw into.
     */
    private Runnable mCreatorRunnable = new Runnable() {
        @Override
        public final void run() {
            mTexture = GlUtil.createTexture(true, mWidth, mHeight);
            mSurfaceTexture = new SurfaceTexture(mTexture);
            mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
            mSurface = new Surface(mSurfaceTexture);
            mUpdatedTimestamp.set(-1);
        }
    };
    /**
     * Releases in reverse order of creation, Surface, then SurfaceTexture, then texture, skipping
     * any that is already cleared.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mTexture > 0) {
                GlUtil.deleteTexture(mTexture);
                mTexture = 0;
            }
        }
    };

    /**
     * Timestamp of the latest update, handed from onSurfaceUpdated to the update runnable; it is
     * -1 before any update.
     */
    private AtomicLong mUpdatedTimestamp = new AtomicLong(-1);
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            final WindowSurface windowSurface;
            GLRenderer renderer = mWeakRenderer.get();
            if (renderer != null) {
                windowSurface = renderer.getDisplayWindowSurface(OffscreenSurface.this);
            } else {
                windowSurface = null;
                onSurfaceFailed();
            }
            if (windowSurface != null) {
                onFrameUpdated(windowSurface, mUpdatedTimestamp.get());
            } else {
                onSurfaceFailed();
            }
        }
    };

    private WeakReference<GLRenderer> mWeakRenderer;

    public OffscreenSurface(GLRenderer renderer, int width, int height) {
        mWeakRenderer = new WeakReference<GLRenderer>(renderer);
        this.mWidth = width;
        this.mHeight = height;
        glRunSync(mCreatorRunnable);
    }

    private void glRunSync(Runnable runnable) {
        GLRenderer renderer = mWeakRenderer.get();
        if (renderer != null) {
            renderer.glExecuteSync(runnable);
        }
    }

    @Override
    public void stop() {
        glRunSync(mReleaseRunnable);
        // The fields are cleared even when the renderer is gone and the release runnable never
        // ran.
        mSurface = null;
        mSurfaceTexture = null;
        mTexture = 0;
        mWidth = 0;
        mHeight = 0;
        super.stop();
    }


    @Override
    public void surfaceReady(Surface surface, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(Surface surface) {

    }

    @Override
    public void onSurfaceUpdated(long timeStamp) {
        mUpdatedTimestamp.set(timeStamp);
        glRunSync(mUpdateRunnable);
    }

    /**
     * Hook for subclasses, called on the GL thread with the window surface and the stored
     * timestamp; it does nothing here.
     */
    protected void onFrameUpdated(WindowSurface windowSurface, long timeStamp) {
    }
}
