/*
 * Base class for startup tasks, with two initialization phases that each run at most once per task
 * object. process reads mask bit value 1 for cold boot and value 2 for user authorization. For
 * example, mask 3 runs both phases, cold boot first. A phase's done flag is set only after its
 * hook returns, so a hook that throws runs again on the next call with that bit.
 */
package com.cmcm.startup.task;

import android.os.SystemClock;

abstract public class BaseTask {
    public int startupMode = 1;
    /**
     * The default of 2 makes ApplicationStartUpManager run the task inline on the calling thread.
     */
    public int runMode = 2;

    private boolean coldBootInitDone;

    private boolean userAuthorizeInitDone;

    public boolean process(String processName, int mask) {
        boolean bAfterColdBootCondition = (mask & 1) != 0;
        boolean bAfterUserAuthorize = (mask & 2) != 0;
        long start = SystemClock.uptimeMillis();

        if (bAfterColdBootCondition && !coldBootInitDone) {
            String message = "task: " + getTaskName() + ", process : " + processName + ", mask : " + mask + " initAfterColdBoot.";
            initAfterColdBoot();
            coldBootInitDone = true;
        }

        if (bAfterUserAuthorize && !userAuthorizeInitDone) {
            String message = "task: " + getTaskName() + ", process : " + processName + ", mask : " + mask + " initAfterUserAuthorize.";
            initAfterUserAuthorize();
            userAuthorizeInitDone = true;
        }
        long end = SystemClock.uptimeMillis();
        String message = "[" + processName + "] " + getTaskName() + " process task cost " +
                (end - start) + "ms.";

        // Always returns true, even when neither phase ran.
        return true;
    }

    abstract void initAfterColdBoot();

    abstract void initAfterUserAuthorize();

    abstract String getTaskName();
}
