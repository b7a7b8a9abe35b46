package com.cmcm.cmlive.activity;

import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.LiveResultStat;
import com.cmcm.log.LogUploadManager;
import com.cmcm.user.account.AccountManager;

/**
 * Runs checks that only make sense at startup: re-reports the login to analytics and reports any
 * watch or broadcast session that did not exit normally.
 */
final class VideoListActivityStartupCheckRunnable implements Runnable {
    final VideoListActivity this$0;

    VideoListActivityStartupCheckRunnable(VideoListActivity videoListActivity) {
        this.this$0 = videoListActivity;
    }

    @Override
    public final void run() {
        if (AccountManager.getInstance().isLoggedIn()) {
            SensorsTracerUtils.onAccountLogin(AccountManager.getInstance().getCurrentAccount());
        }
        // The flag defaults to true, so a missing key counts as a normal exit. A stored false
        // means the last watched stream ended abnormally.
        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("watch_live_normal_exit", true)) {
            // The flag is reset before reporting, so each abnormal exit is reported at most once
            // even if the report below throws.
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("watch_live_normal_exit", true);
            String string = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("watch_live_last_vid", "");
            // The last video id is cleared once it has been read, so a later abnormal exit cannot
            // re-report a stale id.
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("watch_live_last_vid", "");
            LiveResultStat.reportDisconnectWithCodes(1, string, 0, 0, 0, 3, 4, 0, 0, "", 0);
        }
        // Same check for the broadcaster side. Here the logs are also uploaded before the
        // disconnect is reported.
        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("up_live_normal_exit", true)) {
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("up_live_normal_exit", true);
            LogUploadManager logUploadManager = LogUploadManager.INSTANCE;
            LogUploadManager.uploadLog();
            String string2 = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("up_live_last_vid", "");
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("up_live_last_vid", "");
            LiveResultStat.reportDisconnectWithCodes(0, string2, 0, 0, 0, 3, 4, 0, 0, "", 0);
        }
    }
}
