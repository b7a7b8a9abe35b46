package com.cm.kinfoc.base;

import android.util.Log;

/**
 * Log of the reporter's own steps.
 */
public class InfocLog {

    private static final String TAG = "KInfoc";

    /**
     * Notes that the common parameters of the records were built again.
     */
    public static void log() {
        Log.d(TAG, "common params rebuilt at " + System.currentTimeMillis());
    }
}
