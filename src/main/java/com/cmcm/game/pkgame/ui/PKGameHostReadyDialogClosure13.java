package com.cmcm.game.pkgame.ui;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.livesdk.R;
import com.cmcm.user.config.ConfigManager;

/**
 * Toggle reply for the invite setting; the button is re-enabled on every result, the setting
 * flipped only on success.
 */
final class PKGameHostReadyDialogClosure13 implements AsyncActionCallback {
    final PKGameHostReadyDialog dialog;

    PKGameHostReadyDialogClosure13(PKGameHostReadyDialog pKGameHostReadyDialog) {
        this.dialog = pKGameHostReadyDialog;
    }

    @Override
    public final void onResult(final int resultCode, Object obj) {
        this.dialog.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (dialog.inviteButton != null) {
                    dialog.inviteButton.setEnabled(true);
                }
                if (resultCode == 1) {
                    ConfigManager.getInstance();
                    // Flips the stored flag locally after the server accepted the change, then
                    // redraws the checkbox from it.
                    ConfigManager.setPkGameInvite(!ConfigManager.getInstance().isPkGameInvite());
                    if (dialog.inviteButton == null) {
                        return;
                    }
                    if (ConfigManager.getInstance().isPkGameInvite()) {
                        dialog.inviteButton.setImageResource(R.drawable.check_on_blue);
                    } else {
                        dialog.inviteButton.setImageResource(R.drawable.check_off);
                    }
                }
            }
        });
    }
}
