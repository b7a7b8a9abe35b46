package com.torrovex.cmvideo.chat.util;

/**
 * Runnable that calls the recorder's releaseVideo, so it can be posted to another thread.
 */
final class ScreenRecorderClosure6 implements Runnable {
    final ScreenRecorder recorder;

    ScreenRecorderClosure6(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        this.recorder.releaseVideo();
    }
}
