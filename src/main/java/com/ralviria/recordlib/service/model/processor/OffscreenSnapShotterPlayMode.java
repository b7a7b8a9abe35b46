/*
 * Works like the snapshotter, but captures only frames whose timestamp passes a moving cut time.
 * After a capture, the cut time is advanced past that frame in fixed steps, so snapshots are
 * spaced apart.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;

public class OffscreenSnapShotterPlayMode extends OffscreenSurface {
    public interface SnapshotDelegate {
        boolean shouldTakeSnapshot(long timeStamp);

        void snapShotTaken(Bitmap bitmap, long timeStamp);
    }

    private static final OffscreenSnapShotter.SnapshotDelegate sDefaultDelegate = new OffscreenSnapShotter.SnapshotDelegate() {
        @Override
        public boolean shouldTakeSnapshot(long timeStamp) {
            return false;
        }

        @Override
        public void snapShotTaken(Bitmap bitmap, long timeStamp) {
        }
    };

    private OffscreenSnapShotter.SnapshotDelegate mDelegate;
    private long mCutTime;

    public OffscreenSnapShotterPlayMode(GLRenderer renderer, int width, int height, long hls_cut, OffscreenSnapShotter.SnapshotDelegate delegate) {
        super(renderer, width, height);
        mDelegate = delegate != null ? delegate : sDefaultDelegate;
        // The cut value is multiplied by 1,000,000 so it can be compared with frame timestamps; 10
        // becomes 10,000,000.
        mCutTime = hls_cut*1000*1000;
    }

    @Override
    protected void onFrameUpdated(WindowSurface windowSurface, long timeStamp) {
        String.format("onFrameUpdated: timeStamp %d",timeStamp);

        if (windowSurface == null || !mDelegate.shouldTakeSnapshot(timeStamp)) return;
        // The delegate is consulted first, and frames at or before the cut time are then skipped.
        if(timeStamp <=mCutTime){
            return;
        }
        String.format("onFrameUpdated:cutTime %d timeStamp %d",mCutTime,timeStamp);

        //update next cut_time
        while (mCutTime < timeStamp) mCutTime+=120L*1000*1000;
        // By this point the cut time has been stepped by 120,000,000 until it reaches the
        // timestamp. Example: a cut of 10,000,000 and a frame at 250,000,000 give 130,000,000,
        // then 250,000,000, so the next capture needs a later frame.
        windowSurface.makeCurrent();
        final Bitmap bitmap = windowSurface.getFrameBitmap();
        if (bitmap == null) return;
        mDelegate.snapShotTaken(bitmap, timeStamp);
    }
}
