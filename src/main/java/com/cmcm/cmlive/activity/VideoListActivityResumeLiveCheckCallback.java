package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the check result code to the UI handler, because onResult may arrive on a network
 * thread.
 */
final class VideoListActivityResumeLiveCheckCallback implements AsyncActionCallback {
    final VideoListActivityResumeLiveClickListener this$1;

    VideoListActivityResumeLiveCheckCallback(VideoListActivityResumeLiveClickListener videoListActivity$9) {
        this.this$1 = videoListActivity$9;
    }

    @Override
    public final void onResult(int i, Object obj) {
        this.this$1.activity.mainHandler.post(new VideoListActivityResumeLiveCheckRunnable(this, i));
    }
}
