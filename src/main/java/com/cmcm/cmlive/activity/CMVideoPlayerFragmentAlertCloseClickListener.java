package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

/**
 * Button handler that only calls into the fragment, without resuming playback.
 */
public final class CMVideoPlayerFragmentAlertCloseClickListener implements DialogInterface.OnClickListener {
    final CMVideoPlayerFragment fragment;

    public CMVideoPlayerFragmentAlertCloseClickListener(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.onAlertClosed();
    }
}
