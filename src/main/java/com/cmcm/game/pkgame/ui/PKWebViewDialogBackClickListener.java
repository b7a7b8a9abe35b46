package com.cmcm.game.pkgame.ui;

import android.view.View;

/**
 * The back button: steps back through the page's history, and closes the page at its first page.
 */
public final class PKWebViewDialogBackClickListener implements View.OnClickListener {
    final PKWebViewDialog dialog;

    public PKWebViewDialogBackClickListener(PKWebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.webView != null && dialog.webView.canGoBack()) {
            dialog.webView.goBack();
        } else if (dialog.callback != null) {
            dialog.callback.onClose();
        } else if (dialog.dialog != null) {
            dialog.dialog.dismiss();
        }
    }
}
