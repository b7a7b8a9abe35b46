/*
 * Decides when queued batch files are uploaded, and runs each upload on a background thread.
 * tryReport asks the server controller for its type. In the callback it starts an upload when the
 * last batch report is at least REPORT_INTERVAL_MS old or at least MAX_FILE_COUNT batch files are
 * waiting, as long as reporting is enabled. The reporting flag, guarded by reportLock, keeps at
 * most one upload thread running at a time. timer and timerTask, guarded by timerLock, hold a
 * one-shot retry that calls tryReport again. configure supplies the URL source, parameter string,
 * product, validity and cache directory that every upload passes to the reporter.
 */
package com.cm.kinfoc;

import android.content.Context;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocServerControllerBase;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KInfocBatchManager {
    /**
     * Minimum gap between batch uploads. It is also the base of the retry delay below and the
     * threshold KInfocClient.saveOrReport compares against before flushing.
     */
    public static int REPORT_INTERVAL_MS = 60 * 1000;
    /**
     * Slack added to the retry delay so the timer fires just after the interval has run out.
     */
    public static int REPORT_DELAY_MS = 5 * 1000;
    /**
     * Number of pending batch files that forces an upload before the interval has passed.
     */
    public static int MAX_FILE_COUNT = 15;

    private static KInfocBatchManager instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static KInfocBatchManager getInstance() {
        if (instance == null) {
            instance = new KInfocBatchManager();
        }
        return instance;
    }

    /**
     * KInfocClient calls this during initialization, and with null, -1, 0 and null when setup
     * fails. A null control makes each upload pass a null server URL.
     */
    public final void configure(KInfoControl control, String params, int product, int validity, String cacheDir) {
        this.control = control;
        this.product = product;
        this.validity = validity;
        this.cacheDir = cacheDir;
        this.params = params;
    }

    KInfocBatchReporter reporter = new KInfocBatchReporter();
    int product = -1;
    int validity = 0;
    String cacheDir = null;
    String params = null;
    KInfoControl control = null;

    /**
     * True while an upload thread runs. It is read and written under reportLock and cleared in
     * that thread's finally block.
     */
    volatile boolean reporting = false;
    final Object reportLock = new Object();

    /**
     * One-shot timer for the next retry. It is replaced or discarded under timerLock.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    final Object timerLock = new Object();


    /**
     * Returns at once until the module is loaded or while an upload is running. Otherwise the
     * decision waits for the server-controller callback.
     */
    public final void tryReport() {
        if (!KInfocClient.isLoaded()) {
            return;
        }
        synchronized (reportLock) {
            if (reporting) {
                return;
            }
        }

        final Context appContext = InfocCommonBase.getInstance().getContext().getApplicationContext();
        // Without a server controller nothing is scheduled, not even the retry timer.
        if (InfocServerControllerBase.getInstance() == null) {
            return;
        }
        InfocServerControllerBase.getInstance().requestControllerType(new InfocServerControllerBase.IResultCallback() {
            @Override
            public final void onResult() {
                // Example: with the last report 70 s ago, 70000 >= 60000, so an upload starts even
                // for a single file. With the last report 20 s ago, an upload starts only if 15 or
                // more batch files are waiting.
                if ((System.currentTimeMillis() - InfocCommonBase.getInstance().getLastBatchReportTime()
                        >= REPORT_INTERVAL_MS
                        || KInfocUtil.getBatchFileCount(appContext) >= MAX_FILE_COUNT)
                        && KInfocCommon.getEnabled()) {
                    synchronized (reportLock) {
                        // Re-checked under the lock because another callback may have started an
                        // upload since the early check in tryReport.
                        if (!reporting) {
                            if (KInfocUtil.debug) {
                                new StringBuilder("infoc: Batch report  time:").append(System.currentTimeMillis() - InfocCommonBase.getInstance().getLastBatchReportTime());
                            }
                            // The timestamp is written before the thread starts, so the interval
                            // counts from the attempt, not from a successful upload.
                            InfocCommonBase.getInstance().setLastBatchReportTime(System.currentTimeMillis());
                            ServiceConfigManager.getInstance(ApplicationDelegate.getContext());


                            synchronized (reportLock) {
                                reporting = true;
                            }

                            new Thread("reportBatchDataX") {
                                @Override
                                public final void run() {
                                    try {
                                        KInfocBatchReporter.prepare();

                                        Context context = InfocCommonBase.getInstance().getContext().getApplicationContext();
                                        // The loop covers topic 0 only.
                                        for (int topicId = 0; topicId <= 0; topicId++) {
                                            File batchDir = KInfocUtil.getBatchDir(context, topicId);
                                            if (batchDir == null) {
                                                continue;
                                            }
                                            File[] files = batchDir.listFiles();
                                            // A missing or empty batch directory is skipped
                                            // without contacting the reporter.
                                            if (files == null || files.length == 0) {
                                                continue;
                                            }

                                            if (KInfocUtil.debug) {
                                                new StringBuilder("infoc: Batch report files:").append(files.length);
                                            }
                                            if (KInfocUtil.debug) {
                                                new StringBuilder(" -> ICH DIR : ").append(batchDir.getAbsolutePath());
                                            }
                                            KInfocBatchReporter.prepare();
                                            int r = 0;
                                            // The files are split into groups, and each group goes
                                            // to the server in one reporter.report call.
                                            List<File[]> groupFiles = BatchFileSizeSplitUtils.INSTANCE.splitFiles(files);

                                            for (int i = 0; i < groupFiles.size(); i++) {
                                                File[] curGroup = groupFiles.get(i);

                                                if (KInfocUtil.debug) {
                                                    new StringBuilder("infoc: Batch report group files:").append(curGroup.length);
                                                }

                                                r = reporter.report(
                                                        control == null
                                                                ? null
                                                                : control.getServerUrl(topicId),
                                                        curGroup,
                                                        params,
                                                        product,
                                                        cacheDir,
                                                        validity);
                                                // A result of -1 skips the remaining groups and,
                                                // through the check after the loop, ends the thread.
                                                // Any other result moves on to the next group.
                                                if (r == -1) {
                                                    break;
                                                }
                                            }

                                            if (r == -1) {
                                                return;
                                            }

                                        }

                                    } finally {
                                        // Runs even when an exception escapes, so the flag is
                                        // cleared and later tryReport calls are not blocked.
                                        synchronized (reportLock) {
                                            reporting = false;
                                        }

                                    }
                                }
                            }.start();
                        }
                    }

                    // Whenever the upload conditions held, the pending retry is discarded so the
                    // block below schedules a fresh one. This happens even when another upload was
                    // already running.
                    synchronized (timerLock) {
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        if (timer != null) {
                            timer.purge();
                            timer.cancel();
                            timer = null;
                        }
                    }
                }


                // If no timer exists, a one-shot retry is scheduled so tryReport runs again even
                // when no new records arrive.
                if (timer == null) {
                    InfocCommonBase.getInstance();
                    synchronized (timerLock) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (timerLock) {
                                    // Only the task that is still current tears down the timer. A
                                    // task that was cancelled and replaced in the meantime leaves
                                    // the new timer alone.
                                    if (timerTask == this) {
                                        timer.cancel();
                                        timer = null;
                                        timerTask = null;
                                    }
                                }
                                tryReport();
                            }
                        };

                        final long interval = REPORT_INTERVAL_MS;

                        // Example: with the last report 20 s ago, delay = 60000 - 20000 + 5000 =
                        // 45000 ms, which is 5 s after the interval ends. When the last report is
                        // 65 s or more old, the value is zero or negative and falls back to a full
                        // 60000 ms.
                        long delay = interval - (System.currentTimeMillis() - InfocCommonBase.getInstance().getLastBatchReportTime()) + REPORT_DELAY_MS;
                        if (delay <= 0) {
                            delay = interval;
                        }

                        timer.schedule(timerTask, delay);
                    }
                }
            }
        });


    }

}
