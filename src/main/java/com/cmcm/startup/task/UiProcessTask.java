package com.cmcm.startup.task;

import com.cm.common.util.BackgroundThread;
import com.cm.http.check.HostCheckManager;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.LogUtils;

/**
 * Stand-in: the start-up work of the UI (main) process only: the locale and logs at cold boot,
 * and the server host check once the user has agreed to the privacy terms.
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
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                HostCheckManager.INSTANCE.startCheck();
            }
        });
    }

    @Override
    final String getTaskName() {
        return "UiProcessTask";
    }
}
