package com.cmcm.user.anchor.level;

import com.live.royal.R;

final class AnchorApplyActClosure13x3 implements Runnable {
    final AnchorApplyActClosure13 listener;

    AnchorApplyActClosure13x3(AnchorApplyActClosure13 uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public final void run() {
        // Reached from onMessage; any message is handled exactly like an upload failure.
        this.listener.activity.hideLoading();
        AnchorApplyAct.showToastRes(R.string.upload_failed);
        this.listener.view.setVisibility(0);
        // Each run installs a fresh listener, replacing any earlier one on the view.
        this.listener.view.setOnClickListener(new AnchorApplyActClosure13x3x1(this));
    }
}
