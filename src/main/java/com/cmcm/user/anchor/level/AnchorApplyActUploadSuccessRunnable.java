package com.cmcm.user.anchor.level;

import android.view.View;

final class AnchorApplyActUploadSuccessRunnable implements Runnable {
    final AnchorApplyActVideoUploadListener owner;

    AnchorApplyActUploadSuccessRunnable(AnchorApplyActVideoUploadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.hideLoading();
        // videoKey becomes talentVideoUrl, the stored reference to the uploaded talent video.
        this.owner.activity.talentVideoUrl = this.owner.info.videoKey;
        // 8 is View.GONE; the retry button is hidden and disabled after a successful upload.
        this.owner.view.setVisibility(View.GONE);
        this.owner.view.setOnClickListener(null);
    }
}
