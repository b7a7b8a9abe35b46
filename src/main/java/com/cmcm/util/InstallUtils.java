package com.cmcm.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the install and check-in reminders.
 */
public class InstallUtils {

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        Calendar a = Calendar.getInstance();
        a.setTime(start);
        a.set(Calendar.HOUR_OF_DAY, 0);
        a.set(Calendar.MINUTE, 0);
        a.set(Calendar.SECOND, 0);
        a.set(Calendar.MILLISECOND, 0);
        Calendar b = Calendar.getInstance();
        b.setTime(end);
        b.set(Calendar.HOUR_OF_DAY, 0);
        b.set(Calendar.MINUTE, 0);
        b.set(Calendar.SECOND, 0);
        b.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }
}
