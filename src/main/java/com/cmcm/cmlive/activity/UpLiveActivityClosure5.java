package com.cmcm.cmlive.activity;

import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;

final class UpLiveActivityClosure5 implements BonusReceiveTaskDialog.IChestResultDialogInterface {
    final UpLiveActivity activity;

    UpLiveActivityClosure5(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onDismissed() {
        // Closing the chest result dialog refreshes the chest state, passing true.
        this.activity.refreshChestState(true);
    }
}
