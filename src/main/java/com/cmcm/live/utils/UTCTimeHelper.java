package com.cmcm.live.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the offset between the server's clock and the device's, and formats times and
 * durations.
 */
public class UTCTimeHelper {
    private static long serverOffset = 0L;

    /** The server's time, in seconds or ms; the difference to the device clock is kept. */
    public static void setServerTime(long time) {
        if (time <= 0) {
            return;
        }
        long serverMs = time < 100000000000L ? time * 1000L : time;
        serverOffset = serverMs - System.currentTimeMillis();
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + serverOffset;
    }

    /** "yyyy-MM-dd HH:mm" in local time, from seconds or ms. */
    public static String formatTime(long time) {
        long ms = time < 100000000000L ? time * 1000L : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }
}
