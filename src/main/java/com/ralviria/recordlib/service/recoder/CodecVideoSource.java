package com.ralviria.recordlib.service.recoder;

/**
 * A video source of the recorder that times its frames from the first one it takes (the video
 * begin); clearVideoBegin() makes the next frame the new begin.
 */
public class CodecVideoSource {
    private long mVideoBeginNanos = -1;

    public void clearVideoBegin() {
        mVideoBeginNanos = -1;
    }
}
