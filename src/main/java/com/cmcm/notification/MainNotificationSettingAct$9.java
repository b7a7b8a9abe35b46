package com.cmcm.notification;

import android.content.DialogInterface;

/**
 * Clears the dialog reference on any dismissal, whether from OK or from back, so a later run of
 * seven taps builds a fresh dialog.
 */
final class MainNotificationSettingAct$9 implements DialogInterface.OnDismissListener {
    final MainNotificationSettingAct activity;

    MainNotificationSettingAct$9(MainNotificationSettingAct mainNotificationSettingAct) {
        this.activity = mainNotificationSettingAct;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.debugDialog = null;
    }
}
