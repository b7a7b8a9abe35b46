/*
 * Passed to the opponent's top-list dialog; on dismiss it nulls the control's single dialog field
 * so a later top-list tap can open one again.
 */
package com.cmcm.game.pkgame.ui;

final class OpponentTopListDismissCallback implements PKGameTopListDialog.IDialogCallBack {
    final PKAudienceControlHeaderClickListener closure;

    OpponentTopListDismissCallback(PKAudienceControlHeaderClickListener closure) {
        this.closure = closure;
    }

    @Override
    public final void onDismiss() {
        this.closure.control.topListDialog = null;
    }
}
