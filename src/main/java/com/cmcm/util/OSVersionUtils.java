package com.cmcm.util;

import android.os.Build;

public class OSVersionUtils {
    /**
     * Strictly above O (API 26), so API 26 itself returns false.
     */
    public static boolean isApiAbove26(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    /**
     * Whether an activity started from a context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK: on every version that has the flag (API 11 and above).
     */
    public static boolean requiresNewTaskFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHighVersion() {
        return requiresNewTaskFlag();
    }

    public static boolean isNewTaskFlagRequired() {
        return requiresNewTaskFlag();
    }

    public static boolean isVersionSupported() {
        return requiresNewTaskFlag();
    }

    public static boolean needsNewTaskFlag() {
        return requiresNewTaskFlag();
    }

    public static boolean needNewTaskFlag() {
        return requiresNewTaskFlag();
    }

    public static boolean checkOsVersion() {
        return requiresNewTaskFlag();
    }

    public static boolean isNewTaskRequired() {
        return requiresNewTaskFlag();
    }

    public static boolean shouldAddNewTaskFlag() {
        return requiresNewTaskFlag();
    }

    public static boolean a() {
        return requiresNewTaskFlag();
    }

}
