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

    public static boolean a() {
        return requiresNewTaskFlag();
    }

}
