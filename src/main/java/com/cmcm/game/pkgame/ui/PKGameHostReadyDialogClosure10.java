package com.cmcm.game.pkgame.ui;

import com.cm.common.common.AsyncActionCallback;

import java.util.ArrayList;

/**
 * Handles the head-URL list reply; random head cycling starts only on success with at least 10
 * URLs.
 */
final class PKGameHostReadyDialogClosure10 implements AsyncActionCallback {
    final PKGameHostReadyDialog dialog;

    PKGameHostReadyDialogClosure10(PKGameHostReadyDialog pKGameHostReadyDialog) {
        this.dialog = pKGameHostReadyDialog;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        // A failed or non-ArrayList result leaves the previous headUrls in place.
        if (resultCode == 1 && obj != null && (obj instanceof ArrayList)) {
            this.dialog.headUrls = (ArrayList) obj;
            if (this.dialog.headUrls != null && this.dialog.headUrls.size() >= 10) {
                this.dialog.handler.post(this.dialog.randomHeadTask);
            }
        }
    }
}
