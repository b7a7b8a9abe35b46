package com.cmcm.letter.view.dialog;

import android.content.DialogInterface;

import com.cmcm.cmlive.activity.VideoListActivity;

/**
 * On dismiss, clears the manager's dialog reference and releases the activity's dialog lock so
 * another dialog may be shown.
 */
public final class LetterReminderDiaManagerDismissListener
        implements DialogInterface.OnDismissListener {
    final LetterReminderDiaManager manager;
    final VideoListActivity activity;

    public LetterReminderDiaManagerDismissListener(LetterReminderDiaManager manager, VideoListActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        manager.dialog = null;
        activity.releaseDialogLock();
    }
}
