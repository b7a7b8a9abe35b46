package com.cmcm.kewlplayer;

/**
 * Runnable that defers a different action on the holder.
 */
final class KewlPlayerVideoHolderClosure11 implements Runnable {
    final KewlPlayerVideoHolder holder;

    KewlPlayerVideoHolderClosure11(KewlPlayerVideoHolder videoHolder) {
        this.holder = videoHolder;
    }

    @Override
    public final void run() {
        this.holder.callback.onCompletion();
    }
}
