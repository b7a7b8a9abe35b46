package com.cmcm.user.anchor.level;

import com.live.royal.R;

final class AnchorApplyActClosure13x2 implements Runnable {
    final AnchorApplyActClosure13 listener;

    AnchorApplyActClosure13x2(AnchorApplyActClosure13 uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public final void run() {
        // Posted to the main handler, so UI calls here run on the main thread after an upload
        // error.
        this.listener.activity.hideLoading();
        AnchorApplyAct.showToastRes(R.string.upload_failed);
        // 0 is View.VISIBLE; a tap on the view retries the upload with the same activity and video
        // info.
        this.listener.view.setVisibility(0);
        this.listener.view.setOnClickListener(new AnchorApplyActClosure13x2x1(this));
    }
}
