package com.cmcm.cmlive.activity;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.live.royal.R;

/**
 * Acts on the result of the create-video check, on the UI thread.
 */
final class VideoListActivityResumeLiveCheckRunnable implements Runnable {
    final VideoListActivityResumeLiveCheckCallback videoListActivityResumeLiveCheckCallback;
    final int code;

    VideoListActivityResumeLiveCheckRunnable(VideoListActivityResumeLiveCheckCallback checkCallback, int i) {
        this.videoListActivityResumeLiveCheckCallback = checkCallback;
        this.code = i;
    }

    @Override
    public final void run() {
        // Skipped if the activity is finishing or destroyed, so that no broadcast is started and
        // no toast is shown for a dead screen.
        if (!this.videoListActivityResumeLiveCheckCallback.this$1.activity.isFinishing() && !this.videoListActivityResumeLiveCheckCallback.this$1.activity.isDestroyed()) {
            // A code of 1 means the check succeeded, so the live broadcast is resumed. Any other
            // code shows a reconnect-timeout toast.
            if (this.code == 1) {
                UpLiveActivity.launch(this.videoListActivityResumeLiveCheckCallback.this$1.activity, null, 7, 1, this.videoListActivityResumeLiveCheckCallback.this$1.activity.uplivContinue);
            } else {
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.uplive_re_contect_timeout, 1);
            }
        }
    }
}
