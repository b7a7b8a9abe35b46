/*
 * Hands rendered frames to a delegate when the delegate asks for a snapshot, and also reports to
 * it when the surface could not be obtained. Whatever getFrameBitmap returns is passed on to the
 * delegate.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;

public class OffscreenSurfaceSnapShot extends OffscreenSurface {

    private SnapshotDelegate mDelegate;

    public OffscreenSurfaceSnapShot(GLRenderer renderer, int width, int height, SnapshotDelegate delegate) {
        super(renderer, width, height);
        // A null delegate becomes a no-op that never asks for snapshots and ignores failures.
        mDelegate = delegate != null ? delegate : sDefaultDelegate;
    }

    @Override
    protected void onFrameUpdated(WindowSurface windowSurface, long timeStamp) {
        if (windowSurface == null || !mDelegate.shouldTakeSnapshot(timeStamp))
            return;
        windowSurface.makeCurrent();
        final Bitmap bitmap = windowSurface.getFrameBitmap();
        mDelegate.snapShotTaken(bitmap, timeStamp);
    }

    @Override
    public void onSurfaceFailed() {
        super.onSurfaceFailed();
        mDelegate.snapShotFailed();
    }

    public interface SnapshotDelegate {
        boolean shouldTakeSnapshot(long timeStamp);

        void snapShotTaken(Bitmap bitmap, long timeStamp);

        void snapShotFailed();
    }

    private static final SnapshotDelegate sDefaultDelegate = new SnapshotDelegate() {
        @Override
        public boolean shouldTakeSnapshot(long timeStamp) {
            return false;
        }

        @Override
        public void snapShotTaken(Bitmap bitmap, long timeStamp) {
        }

        @Override
        public void snapShotFailed() {
        }
    };
}
