/*
 * A Runnable that pauses the edit activity's mp4Processor, so the pause can be scheduled wherever
 * a Runnable is accepted.
 */
package com.cmcm.cmlive.activity;

final class PauseRunnable implements Runnable {
    final VideoEditActivity activity;

    PauseRunnable(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void run() {
        activity.mp4Processor.pause();
    }
}
