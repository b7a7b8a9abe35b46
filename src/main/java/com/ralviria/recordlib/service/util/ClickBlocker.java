/*
 * Debounces clicks with one process-wide timestamp: a call that arrives within the interval after
 * the last allowed click is blocked and does not move that timestamp.
 */
package com.ralviria.recordlib.service.util;

/**
 * 点击拦截器
 *
 */
public class ClickBlocker {

    static private long sLastClickStamp = 0;
    static private final long BLOCK_CONSTANT = 600;

    public static boolean shouldBlock(long intervalMilliSeconds) {
        long currentStamp = System.currentTimeMillis();
        // A zero or negative gap, such as from the clock moving backward, is never blocked.
        boolean result = (0 < (currentStamp - sLastClickStamp)) && ((currentStamp - sLastClickStamp) < intervalMilliSeconds);

        if (!result) {
            sLastClickStamp = currentStamp;
        }

        return result;
    }

    public static boolean shouldBlock() {
        return shouldBlock(BLOCK_CONSTANT);
    }

}
