/*
 * Listens for ANR reports and, for a random sample of them, writes the log text that
 * MyCrashHandler builds from the report and its time into a temp file tagged "anr".
 */
package com.alterel.base.crash;

import com.alterel.base.crash.util.debug.ANRChecker;

import java.util.Random;

public final class MyCrashHandlerAnrSampleListener implements ANRChecker.ANRListener {
    final MyCrashHandler handler;

    public MyCrashHandlerAnrSampleListener(MyCrashHandler myCrashHandler) {
        this.handler = myCrashHandler;
    }

    @Override
    public final void onAnr(String anrInfo, long anrTime) {
        // Only a 5% sample of ANRs is recorded
        if (new Random().nextInt(100) < 5) {
            MyCrashHandler.writeTempFile("anr", MyCrashHandler.writeHandlerAnrLog(this.handler, anrInfo, anrTime));
        }
    }
}
