package com.cmcm.cmlive.activity.fragment;

/**
 * Deferred start of the camera preview on the fragment's record client.
 */
final class ShortVidFraClosure19 implements Runnable {
    final ShortVidFra fragment;

    ShortVidFraClosure19(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void run() {
        this.fragment.recordClient.startPreview();
    }
}
