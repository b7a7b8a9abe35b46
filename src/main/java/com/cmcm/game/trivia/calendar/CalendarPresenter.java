/*
 * Writes an event into the device calendar through the calendar content provider and, when the
 * config asks for an alarm, attaches an alert reminder to it. saveEvent first looks up a calendar
 * id with queryCalendarId, then inserts the event, then the reminder, and stops at the first
 * failure. Each outcome shows a success or failure toast and returns true or false.
 */
package com.cmcm.game.trivia.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarPresenter {

    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Returns the _ID of the first calendar row the provider lists, or -1 when the cursor is null
     * or empty; the finally block closes the cursor on every path, including the early returns.
     */
    private static int queryCalendarId(Context context) {
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        try {
            if (userCursor == null) {
                return -1;
            }
            int count = userCursor.getCount();
            if (count > 0) {
                userCursor.moveToFirst();
                // Only the first calendar is used, whichever account it belongs to.
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    public static boolean saveEvent(CalendarConfig c) {

        int id = queryCalendarId(ApplicationDelegate.getContext());
        // -1 means no usable calendar was found, so nothing is inserted.
        if (id < 0) {
            LogHelper.d("CalendarPresenter", "calendarAccount failed");
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.notifi_trivia_set_failed, Toast
                    .LENGTH_SHORT);
            return false;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, c.title);
        event.put(CalendarContract.Events.DESCRIPTION, c.description);
        event.put(CalendarContract.Events.CALENDAR_ID, id);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(c.beginTime);
        endCalendar.setTimeInMillis(endCalendar.getTime().getTime() + 10 * 60 * 1000);
        long end = endCalendar.getTime().getTime();

        // DTSTART and DTEND take epoch milliseconds straight from the config, so a config built by
        // create() spans 20 minutes.
        event.put(CalendarContract.Events.DTSTART, c.beginTime);
        event.put(CalendarContract.Events.DTEND, c.endTime);
        event.put(CalendarContract.Events.HAS_ALARM, c.hasAlarm);
        // The provider requires a time zone for events that are not all-day; the device default is
        // used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = ApplicationDelegate.getContext().getContentResolver().insert(Uri
                .parse(eventsUri), event); //添加事件
        if (newEvent == null) { //添加日历事件失败直接返回
            LogHelper.d("CalendarPresenter", "event insert failed");
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.notifi_trivia_set_failed, Toast
                    .LENGTH_SHORT);
            return false;
        }
        // Only hasAlarm == 1 adds a reminder; any other value reports success right after the
        // event insert.
        if (c.hasAlarm == 1) {
            //添加闹钟提醒
            ContentValues values = new ContentValues();
            // The new event's id is parsed from the returned URI, which links the reminder to that
            // event.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // MINUTES counts minutes before the start; with create()'s value of 5, the alert fires
            // 5 minutes before beginTime.
            values.put(CalendarContract.Reminders.MINUTES, c.reminderMinutes);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri reminder = ApplicationDelegate.getContext().getContentResolver().insert(Uri
                    .parse(remindersUri), values);
            // If the reminder insert fails, the event already written stays in the calendar, but
            // the call still returns false.
            if (reminder == null) {
                LogHelper.d("CalendarPresenter", "alarm insert failed");
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.notifi_trivia_set_failed, Toast
                        .LENGTH_SHORT);
                return false;
            } else {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.notifi_trivia_set_success, Toast
                        .LENGTH_SHORT);
                return true;
            }
        } else {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.notifi_trivia_set_success, Toast
                    .LENGTH_SHORT);
            return true;
        }
    }
}
