package com.alterel.base.crash;

import android.content.Context;

/**
 * Probes the process at start (time, dex path state) and tells the crash handler which extra
 * evidence a crash calls for: dex errors, and when a thread dump or the logcat helps.
 */
public class ProbeCrash {
    private static long probeTimestamp;

    public static void init(Context context) {
        probeTimestamp = System.currentTimeMillis();
        DexPathInfo.collect(context);
    }

    /** A class or dex that could not be loaded somewhere in the cause chain. */
    public static boolean isDexError(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                return true;
            }
            String msg = t.getMessage();
            if (msg != null && (msg.contains("DexPathList") || msg.contains(".dex"))) {
                return true;
            }
        }
        return false;
    }

    /** Out of memory for a new thread: the other threads tell why. */
    public static boolean needThreadDump(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                String msg = t.getMessage();
                if (msg != null && msg.contains("pthread_create")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Native libraries, dex loading and memory: the system log tells more than the stack. */
    public static boolean needLogcat(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof UnsatisfiedLinkError || t instanceof OutOfMemoryError) {
                return true;
            }
        }
        return isDexError(ex);
    }
}
