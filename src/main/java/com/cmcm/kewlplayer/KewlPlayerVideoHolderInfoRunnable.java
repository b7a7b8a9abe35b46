package com.cmcm.kewlplayer;

/**
 * Like the closure above, but it hands its two captured values to the callback's onInfo.
 */
final class KewlPlayerVideoHolderInfoRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;
    final int width;
    final int height;

    KewlPlayerVideoHolderInfoRunnable(KewlPlayerVideoHolder videoHolder, int width, int height) {
        this.holder = videoHolder;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        this.holder.callback.onInfo(this.width, this.height);
    }
}
