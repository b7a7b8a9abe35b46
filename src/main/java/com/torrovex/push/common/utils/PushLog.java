/*
 * Debug logging helpers that write through LogHelper under the tag PushLog, or GCMlogCustom for
 * logGcm. A lazily created instance records its creation time in seconds.
 */
package com.torrovex.push.common.utils;

import com.ralviria.recordlib.service.util.LogHelper;

public class PushLog {
    private static PushLog pushLog = null;
    long startTimeSec = 0;

    private PushLog() {
        this.startTimeSec = System.currentTimeMillis() / 1000;
    }

    public static PushLog getInstance() {
        if (pushLog == null) {
            pushLog = new PushLog();
        }
        return pushLog;
    }

    /**
     * Makes sure the log's start time is set.
     */
    public static void init() {
        getInstance();
    }

    /**
     * log and logDebug behave the same, and both use the PushLog tag.
     */
    public static void log(String message) {
        LogHelper.d("PushLog", message);
    }

    public static void logDebug(String message) {
        LogHelper.d("PushLog", message);
    }

    public static void logGcm(String message) {
        LogHelper.d("GCMlogCustom", message);
    }
}
