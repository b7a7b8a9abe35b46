/*
 * Forwards log lines, prefixed with "GPBLOGGER ", to an installable wrapper; the info, debug and
 * error calls all do the same thing and drop messages while wrapper is null.
 */
package com.cmcm.gpbilling;

public class GPBillingLogger {

    public static GPBillingLoggerWrapper wrapper = null;

    private static final String TAG = "GPBLOGGER ";


    public static void logInfo(String log) {
        if (wrapper != null) {
            wrapper.log(TAG + log);
        }
    }

    public static void logDebug(String log) {
        if (wrapper != null) {
            wrapper.log(TAG + log);
        }
    }


    public static void logError(String log) {
        if (wrapper != null) {
            wrapper.log(TAG + log);
        }
    }

    public interface GPBillingLoggerWrapper {
        void log(String message);
    }
}
