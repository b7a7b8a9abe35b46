package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

/**
 * Button handler that calls into the fragment, then resets the player state and resumes playback.
 */
public final class CMVideoPlayerFragmentAlertResumeClickListener implements DialogInterface.OnClickListener {
    final CMVideoPlayerFragment fragment;

    public CMVideoPlayerFragmentAlertResumeClickListener(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.onAlertClosed();
        // The state is reset before resuming, as in the pay dialog's close path.
        this.fragment.setPlayerState(0);
        this.fragment.resumeVideo();
    }
}
