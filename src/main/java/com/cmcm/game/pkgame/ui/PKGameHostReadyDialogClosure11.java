package com.cmcm.game.pkgame.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

/**
 * Sets the loaded bitmap on the opponent head if that view still exists; failures are ignored.
 */
final class PKGameHostReadyDialogClosure11 implements ImageUtils.LoadImageCallback {
    final PKGameHostReadyDialog dialog;

    PKGameHostReadyDialogClosure11(PKGameHostReadyDialog pKGameHostReadyDialog) {
        this.dialog = pKGameHostReadyDialog;
    }

    @Override
    public final void onLoaded(String str, View view, Bitmap bitmap) {
        if (this.dialog.opponentHead != null) {
            this.dialog.opponentHead.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onLoadFailed(String str, View view, FailReason failReason) {
    }
}
