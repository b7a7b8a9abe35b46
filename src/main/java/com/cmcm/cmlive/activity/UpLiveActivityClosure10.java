package com.cmcm.cmlive.activity;

final class UpLiveActivityClosure10 implements Runnable {
    final UpLiveActivity activity;

    UpLiveActivityClosure10(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void run() {
        // Reports only on first load, and only once both the IM state machine and the vcall hint
        // manager exist. Without a callback, the mode argument falls back to 1.
        if (this.activity.onFirstLoad() && this.activity.imStateMachine != null && this.activity.vcallHintManager != null) {
            this.activity.imStateMachine.reportLiveStatus(0L, 0L, 0L, 0L, 0L, 0L, this.activity.statusFlag, this.activity.viewerCount, this.activity.praiseCount, this.activity.hostCurrency, this.activity.roomState, this.activity.minGiftGold, this.activity.hotValue, this.activity.suvCount, 0L, this.activity.heatValue, "", this.activity.callBack == null ? 1 : this.activity.callBack.getMode(), this.activity.statusExtra);
        }
    }
}
