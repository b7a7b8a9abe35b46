package com.cmcm.user.anchor.level;

import com.live.royal.R;
import android.view.View;

final class AnchorApplyActUploadMessageRunnable implements Runnable {
    final AnchorApplyActVideoUploadListener listener;

    AnchorApplyActUploadMessageRunnable(AnchorApplyActVideoUploadListener uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public final void run() {
        // Reached from onMessage; any message is handled exactly like an upload failure.
        this.listener.activity.hideLoading();
        AnchorApplyAct.showToastRes(R.string.upload_failed);
        this.listener.view.setVisibility(View.VISIBLE);
        // Each run installs a fresh listener, replacing any earlier one on the view.
        this.listener.view.setOnClickListener(new AnchorApplyActUploadMessageRetryClickListener(this));
    }
}
