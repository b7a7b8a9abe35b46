package com.torrovex.cmvideo.chat.util;

/**
 * Runnable that calls the recorder's releaseAudio, so it can be posted to another thread.
 */
final class ScreenRecorderClosure4 implements Runnable {
    final ScreenRecorder recorder;

    ScreenRecorderClosure4(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        this.recorder.releaseAudio();
    }
}
