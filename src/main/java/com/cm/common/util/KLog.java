/*
 * Thin wrappers over android.util.Log that prefix each tag with "NEWS_SDK: " and drop calls below
 * the level in sLogLevel, returning Log's result or 0 when filtered.
 */
package com.cm.common.util;

import android.util.Log;

public class KLog {
    private static boolean sEnabled = false;

    private static boolean sVerbose = false;

    /**
     * VERBOSE is the lowest Android level, so as set debug, warning and error all pass the filter.
     */
    private static int sLogLevel = Log.VERBOSE;

    public static int debug(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            // Null becomes an empty message before it reaches Log.
            if (null == msg) {
                msg = "";
            }
            return Log.d("NEWS_SDK: " + tag, msg);
        }
        return 0;
    }


    public static int error(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            if (null == msg) {
                msg = "";
            }
            return Log.e("NEWS_SDK: " + tag, msg);
        }
        return 0;
    }

    public static int warning(String tag, String msg, Throwable ex) {
        if (sLogLevel <= Log.WARN) {
            return Log.w("NEWS_SDK: " + tag, msg, ex);
        }
        return 0;
    }
}
