package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

/**
 * Dismiss handler that makes the same fragment call as the button handlers.
 */
public final class CMVideoPlayerFragmentAlertDismissListener implements DialogInterface.OnDismissListener {
    final CMVideoPlayerFragment fragment;

    public CMVideoPlayerFragmentAlertDismissListener(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs on any dismiss, so it can follow a button click that has already made this call.
        this.fragment.onAlertClosed();
    }
}
