package com.cmcm.user.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.receiver.CheckInReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily check-in reminder: asking for the next push sets tomorrow's alarm to CheckInReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CheckInReminderTest {

    @Test
    public void askingForTheNextPushSetsTomorrowsNoonAlarmToTheReceiver() {
        CheckInPresenter.setPushNext(true);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarm = CheckInReceiver.ACTION_CHECK_IN.equals(shadowOf(a.operation).getSavedIntent().getAction()) ? a : alarm;
        }
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        assertEquals(noon.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(CheckInReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
