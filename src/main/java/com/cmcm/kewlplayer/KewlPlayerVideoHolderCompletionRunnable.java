/*
 * Deferred call that, when run, forwards playback completion to the holder's callback.
 */
package com.cmcm.kewlplayer;

final class KewlPlayerVideoHolderCompletionRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;

    KewlPlayerVideoHolderCompletionRunnable(KewlPlayerVideoHolder videoHolder) {
        this.holder = videoHolder;
    }

    @Override
    public final void run() {
        this.holder.callback.onCompletion();
    }
}
