package com.cmcm.letter.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.live.royal.R;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recentTimeIsClockTodayYesterdayStringElseDate() {
        Date now = new Date(126, 4, 20, 18, 30);
        assertEquals(DateUtil.dayTimeFormat.format(new Date(126, 4, 20, 9, 5)),
                DateUtil.formatRecentTime(new Date(126, 4, 20, 9, 5), now));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yesterday),
                DateUtil.formatRecentTime(new Date(126, 4, 19, 23, 59), now));
        assertEquals(DateUtil.localDateFormat.format(new Date(126, 4, 18, 9, 5)),
                DateUtil.formatRecentTime(new Date(126, 4, 18, 9, 5), now));
    }
}
