package com.cmcm.kewlplayer;

/**
 * Like the closure above, but it hands its captured size to a different holder action.
 */
final class KewlPlayerVideoHolderClosure13 implements Runnable {
    final KewlPlayerVideoHolder holder;
    final int width;
    final int height;

    KewlPlayerVideoHolderClosure13(KewlPlayerVideoHolder videoHolder, int width, int height) {
        this.holder = videoHolder;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        KewlPlayerVideoHolder.access$9400(this.holder, this.width, this.height);
    }
}
