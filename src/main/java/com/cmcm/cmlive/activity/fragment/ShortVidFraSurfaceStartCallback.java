package com.cmcm.cmlive.activity.fragment;

import android.view.SurfaceHolder;

/**
 * One-shot surface callback: it unregisters itself on the first surfaceCreated so the start-up
 * steps run only once.
 */
final class ShortVidFraSurfaceStartCallback implements SurfaceHolder.Callback {
    final ShortVidFra fragment;
    final SurfaceHolder holder;

    ShortVidFraSurfaceStartCallback(ShortVidFra shortVidFra, SurfaceHolder surfaceHolder) {
        this.fragment = shortVidFra;
        this.holder = surfaceHolder;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Removed first so a later surface re-creation does not repeat the start-up calls.
        this.holder.removeCallback(this);
        ShortVidFra.startPrepareOrAskPermission(this.fragment);
        ShortVidFra.initAudioEncoder(this.fragment);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // focusView may not exist yet when the size change arrives, hence the null check.
        if (this.fragment.focusView != null) {
            this.fragment.focusView.setFocusPosition(width, height);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        String tag = ShortVidFra.canonicalName;
    }
}
