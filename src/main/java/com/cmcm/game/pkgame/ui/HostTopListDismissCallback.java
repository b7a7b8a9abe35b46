/*
 * Clears the control's top-list dialog field when the host-side dialog closes, so the next
 * top-list tap can open another dialog.
 */
package com.cmcm.game.pkgame.ui;

final class HostTopListDismissCallback implements PKGameTopListDialog.IDialogCallBack {
    final PKAudienceControlHeaderClickListener closure;

    HostTopListDismissCallback(PKAudienceControlHeaderClickListener closure) {
        this.closure = closure;
    }

    @Override
    public final void onDismiss() {
        this.closure.control.topListDialog = null;
    }
}
