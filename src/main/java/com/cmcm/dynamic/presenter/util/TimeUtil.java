/*
 * Formats Unix times given in seconds into display text: a relative "ago" phrase from localized
 * string resources, a zero-padded month and day joined by a dot or a slash, or a 12-hour clock
 * with AM or PM. The Calendar-based formatters use the device's default time zone. isToday instead
 * takes a fixed-width text date and compares only its month and day with today's.
 */
package com.cmcm.dynamic.presenter.util;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具
 */

public class TimeUtil {
    /**
     * time is a Unix timestamp in seconds, compared with the current time divided by 1000. A
     * future time gives a negative gap, and that gap falls into the just-now branch.
     */
    public static String getTimeAgo(long time) {
        long now = System.currentTimeMillis() / 1000;
        long sagoTime = now - time;

        return formatTimeAgo(sagoTime);
    }

    /**
     * time is a count of elapsed seconds. Each branch truncates by integer division and uses the
     * singular string when the result is exactly 1. A month is counted as 4 weeks and a year as 12
     * such months, 336 days. Example: 7200 s is under 86400, so hours = 2 and the several-hours
     * string receives "2".
     */
    public static String formatTimeAgo(long time) {
        if (time < 5 * 60) { //300 s, 5 min
            return ApplicationDelegate.getContext().getString(R.string.time_desc_just_now);
        } else if (time < 60 * 60) { //3600 s, 60 min, 1 h
            int minutes = (int) (time / 60);
            if (minutes == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_minute_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_minutes_ago, String.valueOf(minutes));
        } else if (time < 60 * 60 * 24) { //86400 s, 24 h, 1d
            int hours = (int) (time / (60 * 60));
            if (hours == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_hour_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_hours_ago, String.valueOf(hours));
        } else if (time < 60 * 60 * 24 * 7) { //604800 s, 7 days, 1 week
            int days = (int) (time / (60 * 60 * 24));
            if (days == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_day_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_days_ago, String.valueOf(days));
        } else if (time < 60 * 60 * 24 * 7 * 4) { //2419200 s, 4 weeks, 1 mon
            int weeks = (int) (time / (60 * 60 * 24 * 7));
            if (weeks == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_week_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_weeks_ago, String.valueOf(weeks));
        } else if (time < 60 * 60 * 24 * 7 * 4 * 12) { //29030400 s, 12 mons, 1 year
            int months = (int) (time / (60 * 60 * 24 * 7 * 4));
            if (months == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_month_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_months_ago, String.valueOf(months));
        } else {
            int years = (int) (time / (60 * 60 * 24 * 7 * 4 * 12));
            if (years == 1) {
                return ApplicationDelegate.getContext().getString(R.string.one_year_ago);
            }
            return ApplicationDelegate.getContext().getString(R.string.several_years_ago, String.valueOf(years));
        }
    }

    /**
     * time is in seconds and is scaled to milliseconds. Calendar.MONTH is zero-based, which is why
     * 1 is added. Example: month index 2 and day 5 give "03.05".
     */
    public static String formatDayMonth(long time) {
        String monthStr;
        String dayStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        month += 1;
        if (month < 10)
            monthStr = "0" + String.valueOf(month);
        else monthStr = String.valueOf(month);

        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else dayStr = String.valueOf(day);

        return monthStr + "." + dayStr;
    }

    /**
     * Same steps as formatDayMonth, but the parts are joined with a slash, for example "03/05".
     */
    public static String formatMonthDay(long time) {
        String monthStr;
        String dayStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        month += 1;
        if (month < 10)
            monthStr = "0" + String.valueOf(month);
        else monthStr = String.valueOf(month);

        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else dayStr = String.valueOf(day);

        return monthStr + "/" + dayStr;
    }

    /**
     * Calendar.HOUR counts 0 to 11 and is not padded, while minutes are padded to two digits.
     * Example: 14:07 gives "2:07 PM". AM_PM only ever returns AM or PM, so amStr is always set.
     */
    public static String formatClock(long time) {
        int hour;
        int minute;
        String hourStr;
        String minuteStr;
        String amStr = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        int amOrPm = calendar.get(Calendar.AM_PM);

        hourStr = String.valueOf(hour);

        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }

        if (amOrPm == Calendar.AM)
            amStr = " AM";
        else if (amOrPm == Calendar.PM)
            amStr = " PM";

        return hourStr + ":" + minuteStr + amStr;
    }


    /**
     * Empty or null input returns false. Otherwise the input must be exactly 10 characters:
     * positions 5–6 are read as the month and 8–9 as the day, as in a yyyy-MM-dd layout. The year
     * is ignored, so the same month and day in any year counts as today.
     */
    public static boolean isToday(String inputDate) {
        if (TextUtils.isEmpty(inputDate)) {
            return false;
        }
        if (inputDate.length() != 10) {
            return false;
        }
        String monthDay = inputDate.substring(5, 7) + inputDate.substring(8, 10);

        SimpleDateFormat currentSdf = new SimpleDateFormat("MMdd");
        String currentDate = currentSdf.format(System.currentTimeMillis());
        return TextUtils.equals(currentDate, monthDay);
    }
}
