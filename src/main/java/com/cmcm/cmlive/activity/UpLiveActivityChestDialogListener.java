package com.cmcm.cmlive.activity;

import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;

final class UpLiveActivityChestDialogListener implements BonusReceiveTaskDialog.IChestResultDialogInterface {
    final UpLiveActivity activity;

    UpLiveActivityChestDialogListener(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onDismissed() {
        // Closing the chest result dialog refreshes the chest state, passing true.
        this.activity.refreshChestState(true);
    }
}
