/*
 * A dismiss listener that calls release on the wrapped badge dialog, so its pending handler posts
 * are dropped and its dialog reference is cleared when the dialog closes.
 */
package com.cmcm.user.badge.dialog;

import android.content.DialogInterface;

/**
 * Releases the dialog's resources once it is dismissed.
 */
public final class BadgeDisDialogReleaseOnDismissListener implements DialogInterface.OnDismissListener {

    final BadgeDisDialog dialog;

    public BadgeDisDialogReleaseOnDismissListener(BadgeDisDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.release();
    }
}
