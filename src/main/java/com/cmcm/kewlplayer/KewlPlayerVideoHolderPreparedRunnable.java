/*
 * Runnable that, when run, tells the holder's callback that the player is prepared.
 */
package com.cmcm.kewlplayer;

final class KewlPlayerVideoHolderPreparedRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;

    KewlPlayerVideoHolderPreparedRunnable(KewlPlayerVideoHolder videoHolder) {
        this.holder = videoHolder;
    }

    @Override
    public final void run() {
        this.holder.callback.onPrepared();
    }
}
