/*
 * Runnable that captures a width and height at construction and, when run, passes both to the
 * holder callback's onVideoSizeChanged2.
 */
package com.cmcm.kewlplayer;

final class KewlPlayerVideoHolderSizeChangedRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;
    final int width;
    final int height;

    KewlPlayerVideoHolderSizeChangedRunnable(KewlPlayerVideoHolder videoHolder, int width, int height) {
        this.holder = videoHolder;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        this.holder.callback.onVideoSizeChanged2(this.width, this.height);
    }
}
