/*
 * Runnable that captures a show/hide flag at construction and, when run, passes it to the holder's
 * onPlayerLoadingShouldShow.
 */
package com.cmcm.kewlplayer;

final class KewlPlayerVideoHolderLoadingRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;
    final boolean value;

    KewlPlayerVideoHolderLoadingRunnable(KewlPlayerVideoHolder videoHolder, boolean value) {
        this.holder = videoHolder;
        this.value = value;
    }

    @Override
    public final void run() {
        this.holder.onPlayerLoadingShouldShow(this.value);
    }
}
