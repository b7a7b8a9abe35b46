package com.cmcm.game.pkgame.ui;

/**
 * Same reset as the host version; both share the single topListDialog field on the control.
 */
final class OpponentTopListDismissCallback implements PKGameTopListDialog.IDialogCallBack {
    final PKAudienceControlClosure4 closure;

    OpponentTopListDismissCallback(PKAudienceControlClosure4 closure) {
        this.closure = closure;
    }

    @Override
    public final void onDismiss() {
        this.closure.control.topListDialog = null;
    }
}
