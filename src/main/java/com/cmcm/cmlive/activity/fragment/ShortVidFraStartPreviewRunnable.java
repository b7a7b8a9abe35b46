package com.cmcm.cmlive.activity.fragment;

/**
 * Deferred start of the camera preview on the fragment's record client.
 */
final class ShortVidFraStartPreviewRunnable implements Runnable {
    final ShortVidFra fragment;

    ShortVidFraStartPreviewRunnable(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void run() {
        this.fragment.recordClient.startPreview();
    }
}
