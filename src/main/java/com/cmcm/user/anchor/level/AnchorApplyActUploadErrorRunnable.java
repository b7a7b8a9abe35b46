package com.cmcm.user.anchor.level;

import com.live.royal.R;
import android.view.View;

final class AnchorApplyActUploadErrorRunnable implements Runnable {
    final AnchorApplyActVideoUploadListener listener;

    AnchorApplyActUploadErrorRunnable(AnchorApplyActVideoUploadListener uploadListener) {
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
        this.listener.view.setVisibility(View.VISIBLE);
        this.listener.view.setOnClickListener(new AnchorApplyActUploadErrorRetryClickListener(this));
    }
}
