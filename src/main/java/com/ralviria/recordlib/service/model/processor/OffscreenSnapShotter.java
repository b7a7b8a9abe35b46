/*
 * Takes still images of an offscreen rendered frame on request. On each frame update the delegate
 * decides whether a snapshot is wanted; if so, the window surface is made current and read back
 * into a Bitmap, which is handed to the delegate.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;

public class OffscreenSnapShotter extends OffscreenSurface {
    public interface SnapshotDelegate {
        boolean shouldTakeSnapshot(long timeStamp);
        void snapShotTaken(Bitmap bitmap, long timeStamp);
    }
    private static final SnapshotDelegate sDefaultDelegate = new SnapshotDelegate() {
        @Override
        public boolean shouldTakeSnapshot(long timeStamp) {
            return false;
        }

        @Override
        public void snapShotTaken(Bitmap bitmap, long timeStamp) {
        }
    };

    private SnapshotDelegate mDelegate;

    public OffscreenSnapShotter(GLRenderer renderer, int width, int height, SnapshotDelegate delegate) {
        super(renderer, width, height);
        // A null delegate becomes a no-op that never asks for snapshots.
        mDelegate = delegate != null ? delegate : sDefaultDelegate;
    }

    @Override
    protected void onFrameUpdated(WindowSurface windowSurface, long timeStamp) {
        if (windowSurface == null || !mDelegate.shouldTakeSnapshot(timeStamp)) return;
        // The surface is made current on this thread before its pixels are read back.
        windowSurface.makeCurrent();
        final Bitmap bitmap = windowSurface.getFrameBitmap();
        // A null read-back ends the call without notifying the delegate.
        if (bitmap == null) return;
        mDelegate.snapShotTaken(bitmap, timeStamp);
    }
}
