package com.cmcm.util;

import java.util.Locale;

/**
 * Formats a count-down.
 */
public class AutoDateAndTimeUtil {

    /** Milliseconds as "HH:mm:ss"; a negative time gives "00:00:00". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
