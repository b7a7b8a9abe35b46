package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the check result code to the UI handler, because onResult may arrive on a network
 * thread.
 */
final class VideoListActivityResumeLiveCheckCallback implements AsyncActionCallback {
    final VideoListActivityResumeLiveClickListener this$1;

    VideoListActivityResumeLiveCheckCallback(VideoListActivityResumeLiveClickListener clickListener) {
        this.this$1 = clickListener;
    }

    @Override
    public final void onResult(int i, Object obj) {
        this.this$1.activity.mainHandler.post(new VideoListActivityResumeLiveCheckRunnable(this, i));
    }
}
