/*
 * Debug logging helper whose trace method writes "Class.method" for one stack frame at debug
 * level; init does nothing.
 */
package com.torrovex.cmvideo.chat.util;

public class CRLog {
    public static void init() {
    }

    /**
     * Logs the calling method as "Class.method".
     */
    public static void trace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Index 3 is the frame taken as the caller; the length check avoids an index error on a
        // shorter stack.
        if (stack.length > 3) {
            android.util.Log.d("CRLog", stack[3].getClassName() + "." + stack[3].getMethodName());
        }
    }
}
