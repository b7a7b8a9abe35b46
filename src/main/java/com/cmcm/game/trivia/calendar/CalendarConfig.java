/*
 * Holds one calendar event with an optional reminder. create builds the trivia reminder: alarm on,
 * a 5-minute reminder, and title and description formatted from localized strings with the money
 * text.
 */
package com.cmcm.game.trivia.calendar;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

public class CalendarConfig {
    public String title;
    public String description;
    public long beginTime;
    public long endTime;
    public int reminderMinutes;
    public int hasAlarm;

    public CalendarConfig() {
        title = "";
        description = "";
        beginTime = 0;
        endTime = 0;
        reminderMinutes = 5 * 60 * 1000;// 5 mins
        hasAlarm = 0;
    }

    public static CalendarConfig create(long beginTime, String moneyString) {
        CalendarConfig c = new CalendarConfig();
        c.hasAlarm = 1;
        c.reminderMinutes = 5;
        c.beginTime = beginTime;
        // Times are epoch milliseconds: 20 * 60 * 1000 = 1,200,000, so an event starting at T ends
        // at T + 1,200,000.
        c.endTime = beginTime + 20 * 60 * 1000;
        c.title = ApplicationDelegate.getContext().getString(R.string.alarm_title_trivia,
                moneyString);
        c.description = ApplicationDelegate.getContext().getString(R.string.alarm_description_trivia, moneyString);
        return c;
    }
}
