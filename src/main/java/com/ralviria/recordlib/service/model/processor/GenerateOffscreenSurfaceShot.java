/*
 * Takes one bitmap snapshot of a GLRenderer's output by attaching a temporary
 * OffscreenSurfaceSnapShot as a frame listener and asking the renderer to display once with it;
 * the snapshotter detaches itself after reporting success or failure.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;

public class GenerateOffscreenSurfaceShot {

    OffscreenSurfaceSnapShot snapShotter;

    public interface Callback {
        void screenShotTaken(Bitmap bitmap, long timeStamp);

        void snapShotFailed();
    }

    /**
     * Returns without calling the callback when the renderer or the callback is null, or when
     * either size is not positive.
     */
    public void generateScreenShotsPicture(final GLRenderer glRenderer,
                        int snapShotWidth, int snapShotHeight,
                        final Callback callback) {

        if (glRenderer == null) {
            return;
        }

        if(callback == null) {
            return;
        }

        if(snapShotWidth <= 0 || snapShotHeight <= 0) {
            return;
        }
        // snapShotter is a field, so a second call before the first finishes replaces it; each
        // delegate stops and removes its own snapshotter.
        final OffscreenSurfaceSnapShot[] own = new OffscreenSurfaceSnapShot[1];
        snapShotter = new OffscreenSurfaceSnapShot(glRenderer, snapShotWidth, snapShotHeight, new OffscreenSurfaceSnapShot.SnapshotDelegate() {
            @Override
            public void snapShotTaken(Bitmap screenshot, long lastRefreshFrameTimestamp) {
                callback.screenShotTaken(screenshot, lastRefreshFrameTimestamp);
                own[0].stop();
                glRenderer.removeFrameListener(own[0]);
            }

            @Override
            public void snapShotFailed() {
                callback.snapShotFailed();
                own[0].stop();
                glRenderer.removeFrameListener(own[0]);
            }

            @Override
            public boolean shouldTakeSnapshot(long timeStamp) {
                return true;
            }
        });
        own[0] = snapShotter;
        // The snapshotter is registered and started before doDisplayOnce is asked to draw with it.
        glRenderer.addFrameListener(snapShotter);
        snapShotter.start();
        glRenderer.doDisplayOnce(snapShotter);
    }
}
