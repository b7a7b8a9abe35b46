package com.cmcm.startup.task;

import com.cm.common.util.BackgroundThread;
import com.cm.http.check.HostCheckManager;
import com.cmcm.ua.AppsFlyerReporter;
import com.cmcm.ua.FacebookeReporter;
import com.cmcm.ua.FirebaseReporter;
import com.cmcm.util.AppsFlyerHelper;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.LogUtils;
import com.cmcm.util.ReportUtil;

/**
 * The start-up work of the UI (main) process only: the locale and logs at cold boot,
 * and the attribution reporters and the server host check once the user has agreed to the
 * privacy terms.
 */
public class UiProcessTask extends BaseTask {

    public UiProcessTask() {
        // Runs in the background pool, after the inline common task.
        runMode = 1;
    }

    @Override
    final void initAfterColdBoot() {
        LanguageUtil.refreshLocale();
        LogUtils.initLogs();
    }

    @Override
    final void initAfterUserAuthorize() {
        // The attribution reporters are registered only after consent.
        ReportUtil.registerReporter(AppsFlyerHelper.REPORT_FLAG, new AppsFlyerReporter());
        ReportUtil.registerReporter(4, new FirebaseReporter());
        ReportUtil.registerReporter(8, new FacebookeReporter());
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                HostCheckManager.INSTANCE.start();
            }
        });
    }

    @Override
    final String getTaskName() {
        return "UiProcessTask";
    }
}
