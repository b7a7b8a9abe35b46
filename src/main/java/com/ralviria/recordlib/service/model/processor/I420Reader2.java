/*
 * Throttles the RGBA-to-I420 reader to a target frame rate by dropping reader callbacks that
 * arrive too soon after the last accepted one, and converts with a chosen semi-planar setting. A
 * drop still acquires and closes the latest image so it does not keep its slot in the reader.
 */
package com.ralviria.recordlib.service.model.processor;

import android.annotation.TargetApi;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;

import com.ralviria.recordlib.service.model.base.TimeStamp;

/**
 * Drops frames that arrive faster than the target frame rate allows.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class I420Reader2 extends I420Reader {
    private long mMinInputInterval;
    private long mLastAcceptedInputTimeStamp;
    private boolean mNeedYUV420SemiPlanar;

    public I420Reader2(int width, int height,int fps,boolean needYUV420SemiPlanar) {
        super(width, height);
        // Example: at 30 fps the interval is 33,333,333 ns and the threshold is 25,000,000 ns; fps
        // of 0 throws ArithmeticException.
        long interval = (long)1000000000 / fps; // nanosecond
        mMinInputInterval = (interval * 3) / 4; // if diff of input time less than mMinInputInterval, drop frame
        mNeedYUV420SemiPlanar = needYUV420SemiPlanar;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        if (!mReaderOK.get()) {
            return;
        }
        long now = TimeStamp.timeStamp();
        if (shouldDropFrame(now)) {
            return;
        }
        // Only accepted callbacks move the reference time, so drops are measured from the last
        // frame that went through.
        mLastAcceptedInputTimeStamp = now;
        processOutput(reader);
    }

    @Override
    public void rgba2I420() {
        rgba2I420(mNeedYUV420SemiPlanar);
    }

    /**
     * Accepts when at least mMinInputInterval has passed since the last accepted callback;
     * otherwise it discards the pending image and reports a drop.
     */
    private boolean shouldDropFrame(long now) {
        if (now - mLastAcceptedInputTimeStamp >= mMinInputInterval) {
            return false;
        } else {
            try {
                if (mReader != null) {
                    Image image = mReader.acquireLatestImage();
                    if (image != null) {
                        image.close();
                    }
                }
            } catch (RuntimeException e) {
            }
            return true;
        }
    }

}
