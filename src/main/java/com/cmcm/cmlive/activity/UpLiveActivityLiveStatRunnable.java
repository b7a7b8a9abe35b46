package com.cmcm.cmlive.activity;

final class UpLiveActivityLiveStatRunnable implements Runnable {
    final UpLiveActivity activity;

    UpLiveActivityLiveStatRunnable(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void run() {
        // Reports only while not finishing, and only once both the IM state machine and the vcall hint
        // manager exist. Without a callback, the mode argument falls back to 1.
        if (!this.activity.isFinishing() && this.activity.imStateMachine != null && this.activity.vcallHintManage != null) {
            this.activity.imStateMachine.sendLiveStat(0L, 0L, 0L, 0L, 0L, 0L, this.activity.pushUnstable, this.activity.userCount, this.activity.praiseCount, this.activity.hostCurrency, this.activity.roomState, this.activity.minGiftGold, this.activity.hotValue, this.activity.suv, 0L, this.activity.heat, "", this.activity.callBack == null ? 1 : this.activity.callBack.getVcallMode(), this.activity.anchorLeft);
        }
    }
}
