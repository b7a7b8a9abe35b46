package com.cmcm.cmlive.activity;

import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.ui.LoginRewardTipDialog;

/**
 * The confirm handler of the login reward tip dialog. It opens the captured wrapper and reports
 * the click.
 */
public final class VideoListActivityLoginRewardClickListener implements LoginRewardTipDialog.OnDialogClickListener {
    final VideoListActivity this$0;
    final VideoListDownloadWrapper wrapper;

    public VideoListActivityLoginRewardClickListener(VideoListActivity videoListActivity, VideoListDownloadWrapper videoListDownloadWrapper) {
        this.this$0 = videoListActivity;
        this.wrapper = videoListDownloadWrapper;
    }

    @Override
    public final void onDialogClick() {
        // The wrapper was captured when the dialog was built, so the listing shown is the one that
        // was pending at that time.
        VideoListActivity.openWithWrapper(this.this$0, this.wrapper);
        LoginReportUtil.reportLoginReward(2, 2);
    }
}
