package com.cmcm.user.anchor.level;

import android.widget.ImageView;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.shortvideo.presenter.VidInfo;

/**
 * Upload listener whose callbacks may arrive off the main thread; every handled event is posted to
 * the activity's main handler before touching views.
 */
final class AnchorApplyActVideoUploadListener implements VidInfo.OnUploadListener {
    final AnchorApplyAct activity;
    final VidInfo info;
    final ImageView view;

    AnchorApplyActVideoUploadListener(AnchorApplyAct anchorApplyAct, VidInfo vidInfo, ImageView imageView) {
        this.activity = anchorApplyAct;
        this.info = vidInfo;
        this.view = imageView;
    }

    /**
     * Start and progress are ignored, so no progress is shown during upload.
     */
    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess2(FeedBO feedBO) {
        // Success and failure both post a new runnable per event; duplicate callbacks cause
        // duplicate UI updates.
        this.activity.mainHandler.post(new AnchorApplyActUploadSuccessRunnable(this));
    }

    @Override
    public final void onProgress3(int i) {
    }

    @Override
    public final void onError(VidInfo.ErrorCode errorCode) {
        this.activity.mainHandler.post(new AnchorApplyActUploadErrorRunnable(this));
    }

    @Override
    public final void onMessage(String str) {
        // The message text is dropped; the runnable shows the generic upload-failed toast.
        this.activity.mainHandler.post(new AnchorApplyActUploadMessageRunnable(this));
    }
}
