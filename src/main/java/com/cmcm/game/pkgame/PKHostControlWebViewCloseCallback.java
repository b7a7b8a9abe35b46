/*
 * Closes the host control's web view when the web view fragment reports that it has closed.
 */
package com.cmcm.game.pkgame;

import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;

final class PKHostControlWebViewCloseCallback implements WebViewFragmentEventCallback {
    final PKHostControl control;

    PKHostControlWebViewCloseCallback(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onClose() {
        this.control.dismissWebView();
    }
}
