/*
 * Forwards messages to LogHelper.d with a prefixed tag and appends the stack trace text when a
 * Throwable is given; the tagless overload uses a fixed tag.
 */
package com.ralviria.recordlib.service.util;

import android.util.Log;

public class KewlLiveLogger {

    public static void log(String msg) {
        LogHelper.d("kewl-" + "LogNoTag", msg);
    }
    public static void log(String tag, Throwable throwable) {
        LogHelper.d("kewl-" + tag, Log.getStackTraceString(throwable));
    }
    public static void log(String tag, String msg) {
        LogHelper.d("kewl-" + tag, msg);
    }
    public static void log(String tag, String msg, Throwable throwable) {
        LogHelper.d("kewl-" + tag, msg + "   " + Log.getStackTraceString(throwable));
    }
}
