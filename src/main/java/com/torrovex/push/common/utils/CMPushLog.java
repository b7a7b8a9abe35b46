/*
 * Lazily created single instance that records, in whole seconds, when getInstance first built it.
 */
package com.torrovex.push.common.utils;

public class CMPushLog {
    private static CMPushLog cmPushLog = null;
    long startTimeSec = 0;

    private CMPushLog() {
        this.startTimeSec = System.currentTimeMillis() / 1000;
    }

    public static CMPushLog getInstance() {
        if (cmPushLog == null) {
            cmPushLog = new CMPushLog();
        }
        return cmPushLog;
    }
}
