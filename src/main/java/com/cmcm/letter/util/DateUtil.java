/*
 * Turns Date values into display strings using shared static formatters that are prepared once
 * when the class loads. The relative helpers compare a date with a reference date by year, month
 * and day to choose today, yesterday or tomorrow wording. The language helpers map codes such as
 * "A_US" or "A_GB" to a date pattern and a 12- or 24-hour clock. An empty code is treated as
 * "A_US", and unknown codes fall to the US style. formatMonthDayTime and formatWeekdayTime append
 * formatTime's output, so changing its language groups changes all three.
 */
package com.cmcm.letter.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换工具类
 */
public class DateUtil {
    /**
     * These formatters are shared by every caller; only formatRecentTime and
     * formatTriviaEntranceTime are synchronized.
     */
    public final static SimpleDateFormat dayTimeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Built from the app context's date settings during class loading, so
     * ApplicationDelegate.getContext() must be ready before DateUtil is first used.
     */
    public final static java.text.DateFormat localDateFormat = DateFormat.getDateFormat(ApplicationDelegate.getContext());
    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");
    public final static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public final static SimpleDateFormat dottedDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd hh:mm a");
    public final static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("hh:mm a");
    public final static SimpleDateFormat dottedShortDateTimeFormat = new SimpleDateFormat("MM.dd hh:mm a");
    public final static SimpleDateFormat localTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    public final static SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
    /**
     * Locale.US keeps month names in English whatever the device language, e.g. "March 05,".
     */
    public final static SimpleDateFormat monthNameDayFormat = new SimpleDateFormat("MMMM dd,", Locale.US);
    public final static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    public final static SimpleDateFormat dayMonthNameFormat = new SimpleDateFormat("dd MMMM,", Locale.US);
    public final static SimpleDateFormat slashDateTime12Format = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
    public final static SimpleDateFormat usDateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
    public final static SimpleDateFormat slashDateTime24Format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    public final static SimpleDateFormat dayFirstDateTime24Format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    static {
        // Re-applies each pattern from its localized form once at class load. localDateFormat is a
        // plain DateFormat and is left out.
        dayTimeFormat.applyPattern(dayTimeFormat.toLocalizedPattern());
        isoDateFormat.applyPattern(isoDateFormat.toLocalizedPattern());
        shortDateFormat.applyPattern(shortDateFormat.toLocalizedPattern());
        dottedDateFormat.applyPattern(dottedDateFormat.toLocalizedPattern());
        dottedDateTimeFormat.applyPattern(dottedDateTimeFormat.toLocalizedPattern());
        timeOnlyFormat.applyPattern(timeOnlyFormat.toLocalizedPattern());
        dottedShortDateTimeFormat.applyPattern(dottedShortDateTimeFormat.toLocalizedPattern());
        localTimeFormat.applyPattern(localTimeFormat.toLocalizedPattern());
        time24Format.applyPattern(time24Format.toLocalizedPattern());
        monthDayFormat.applyPattern(monthDayFormat.toLocalizedPattern());
        monthNameDayFormat.applyPattern(monthNameDayFormat.toLocalizedPattern());
        dayMonthFormat.applyPattern(dayMonthFormat.toLocalizedPattern());
        dayMonthNameFormat.applyPattern(dayMonthNameFormat.toLocalizedPattern());
        slashDateTime12Format.applyPattern(slashDateTime12Format.toLocalizedPattern());
        usDateTimeFormat.applyPattern(usDateTimeFormat.toLocalizedPattern());
        slashDateTime24Format.applyPattern(slashDateTime24Format.toLocalizedPattern());
        dayFirstDateTime24Format.applyPattern(dayFirstDateTime24Format.toLocalizedPattern());
    }


    /**
     * Compares year, zero-based month and day through the Date getters. The same day gives "hh:mm
     * a". One day earlier in the same month and year gives the yesterday string. Everything else
     * gives localDateFormat, including future dates and a previous day in another month: new day 4
     * against current day 5 shows yesterday, but the last day of last month against day 1 shows
     * the full date.
     */
    public synchronized static String formatRecentTime(Date newDate, Date currentDate) {
        if (newDate.getYear() == currentDate.getYear() && newDate.getMonth() == currentDate.getMonth() && newDate.getDate() == currentDate.getDate()) {
            // 同一天
            return dayTimeFormat.format(newDate);
        } else if (newDate.getYear() == currentDate.getYear() && newDate.getMonth() == currentDate.getMonth() && newDate.getDate() == currentDate.getDate() - 1) {
            // 昨天
            return ApplicationDelegate.getContext().getString(R.string.yesterday);
        }
        return localDateFormat.format(newDate);
    }

    public synchronized static String formatTriviaEntranceTime(Date newDate, Date currentDate) {
        // Finds the length of currentDate's month; +1900 is needed because Date.getYear counts
        // from 1900.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, currentDate.getYear() + 1900);
        calendar.set(Calendar.MONTH, currentDate.getMonth());
        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The branches are year rollover, month rollover, same day, then next day in the same
        // month. December to January cannot match the month branch, because month 11 + 1 is 12, so
        // the year branch covers it. For example, current day 30 of a 30-day month against day 1
        // of the next month gives "tomorrow" plus the time.
        if (newDate.getYear() == currentDate.getYear() + 1 && newDate.getMonth() == 0 && newDate.getDate() == 1 && currentDate.getMonth() == 11 && currentDate.getDate() == 31) {
            // 跨年
            return ApplicationDelegate.getContext().getString(R.string.trivia_entrance_tomorrow) + " " + timeOnlyFormat.format(newDate);
        } else if (newDate.getYear() == currentDate.getYear() && newDate.getMonth() == currentDate.getMonth() + 1 && newDate.getDate() == 1 && currentDate.getDate() == dayMax) {
            // 跨月
            return ApplicationDelegate.getContext().getString(R.string.trivia_entrance_tomorrow) + " " + timeOnlyFormat.format(newDate);
        } else if (newDate.getYear() == currentDate.getYear() && newDate.getMonth() == currentDate.getMonth() && newDate.getDate() == currentDate.getDate()) {
            // 同一天
            return ApplicationDelegate.getContext().getString(R.string.trivia_entrance_today) + " " + timeOnlyFormat.format(newDate);
        } else if (newDate.getYear() == currentDate.getYear() && newDate.getMonth() == currentDate.getMonth() && newDate.getDate() - 1 == currentDate.getDate()) {
            // 跨天
            return ApplicationDelegate.getContext().getString(R.string.trivia_entrance_tomorrow) + " " + timeOnlyFormat.format(newDate);
        }
        // Past dates and dates two or more days ahead use "MM.dd hh:mm a".
        return dottedShortDateTimeFormat.format(newDate);
    }

    /**
     * For 14:30, A_JP and A_AR give year-first with "14:30", A_BR/A_IN/A_ID/A_DE/A_GB give
     * day-first with "14:30", A_CT gives year-first with "02:30 PM", and every other code gives
     * month-first with "02:30 PM".
     */
    public static String formatDateTime(String language, Date newDate) {
        String time;
        if (TextUtils.isEmpty(language)) {
            language = "A_US";
        }
        switch (language) {
            case "A_AR":
            case "A_JP":
                // yyyy/MM/dd HH:mm
                time = slashDateTime24Format.format(newDate);
                break;
            case "A_BR":
            case "A_IN":
            case "A_ID":
            case "A_DE":
            case "A_GB":
                // dd/MM/yyyy HH:mm
                time = dayFirstDateTime24Format.format(newDate);

                break;
            case "A_CT":
                // yyyy/MM/dd hh:mm a
                time = slashDateTime12Format.format(newDate);
                break;
            case "A_US":
            case "A_TS":
            case "A_VN":
            default:
                // MM/dd/yyyy hh:mm a
                time = usDateTimeFormat.format(newDate);

        }
        return time;
    }

    /**
     * The date part is joined by a space to formatTime's clock part. For example, A_DE gives "05
     * March, 14:30" and A_US gives "March 05, 02:30 PM". A_IN uses the month-name date with a
     * 12-hour clock.
     */
    public static String formatMonthDayTime(String language, Date newDate) {
        String time;
        if (TextUtils.isEmpty(language)) {
            language = "A_US";
        }
        switch (language) {
            case "A_US":
            case "A_TS":
            case "A_VN":
            case "A_IN":
                // MMMM dd,
                time = monthNameDayFormat.format(newDate);

                break;
            case "A_JP":
            case "A_CT":
                // MM/dd
                time = monthDayFormat.format(newDate);
                break;
            case "A_ID":
            case "A_BR":
                // dd/MM
                time = dayMonthFormat.format(newDate);

                break;
            case "A_DE":
            case "A_GB":
            case "A_AR":
                // dd MMMM,
                time = dayMonthNameFormat.format(newDate);
                break;
            default:
                time = monthNameDayFormat.format(newDate);
        }
        // language is already defaulted to "A_US" here, so formatTime gets the same code.
        return time + " " + formatTime(language, newDate);
    }

    /**
     * day 1 to 6 maps Monday to Saturday, and any other value (0, 7, negative) maps to Sunday. A
     * raw Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, would shift each day by one.
     */
    public static String formatWeekdayTime(String language, Date newDate, int day) {
        String time;
        switch (day) {
            default:
                // Sunday
                time = ApplicationDelegate.getAppContext().getString(R.string.sun);
                break;
            case 1:
                // Monday
                time = ApplicationDelegate.getAppContext().getString(R.string.mon);
                break;
            case 2:
                // Tuesday
                time = ApplicationDelegate.getAppContext().getString(R.string.tues);
                break;
            case 3:
                // Wednesday
                time = ApplicationDelegate.getAppContext().getString(R.string.wednes);
                break;
            case 4:
                // Thursday
                time = ApplicationDelegate.getAppContext().getString(R.string.thurs);
                break;
            case 5:
                // Friday
                time = ApplicationDelegate.getAppContext().getString(R.string.fri);
                break;
            case 6:
                // Saturday
                time = ApplicationDelegate.getAppContext().getString(R.string.satur);
                break;
        }
        // language is not defaulted in this method; formatTime treats an empty code as "A_US".
        return time + " " + formatTime(language, newDate);
    }

    /**
     * The formatted time is passed as the argument of the letter_chat_yesterday string. The clock
     * groups match formatTime.
     */
    public static String formatYesterdayTime(String language, Date newDate) {
        if (TextUtils.isEmpty(language)) {
            language = "A_US";
        }
        switch (language) {
            case "A_JP":
            case "A_ID":
            case "A_DE":
            case "A_BR":
            case "A_GB":
                return ApplicationDelegate.getAppContext().getString(R.string.letter_chat_yesterday, time24Format.format(newDate));
            case "A_IN":
            case "A_TS":
            case "A_CT":
            case "A_US":
            case "A_AR":
            case "A_VN":
            default:
                return ApplicationDelegate.getAppContext().getString(R.string.letter_chat_yesterday, localTimeFormat.format(newDate));
        }
    }

    /**
     * JP, ID, DE, BR and GB get a 24-hour "HH:mm". Every other code, listed or not, gets a 12-hour
     * time with the default locale's AM/PM marker: 14:30 becomes "14:30" or "02:30 PM".
     */
    public static String formatTime(String language, Date newDate) {
        if (TextUtils.isEmpty(language)) {
            language = "A_US";
        }
        switch (language) {
            case "A_JP":
            case "A_ID":
            case "A_DE":
            case "A_BR":
            case "A_GB":
                return time24Format.format(newDate);
            case "A_IN":
            case "A_TS":
            case "A_CT":
            case "A_AR":
            case "A_US":
            case "A_VN":
            default:
                return localTimeFormat.format(newDate);
        }
    }

}
