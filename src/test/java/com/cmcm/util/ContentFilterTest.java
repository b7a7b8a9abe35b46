package com.cmcm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.cm.common.runtime.ApplicationDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentFilterTest {

    @Test
    public void chatTextIsThrottledAndAThirdRepeatIsRefusedUntilItDecays() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ContentFilter filter = ContentFilter.getInstance();
        filter.reset();

        assertTrue(filter.shouldRun());
        assertFalse(filter.shouldRun());

        assertTrue(filter.markText("hi"));
        assertTrue(filter.markText("hi"));
        assertFalse(filter.markText("hi"));
        assertTrue(filter.markText("other"));
        assertTrue(filter.markText("other"));
        assertFalse(filter.markText("other"));

        // same_interval_time defaults to 10 s: each pending decay steps the state down, so the
        // same text counts from the start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(filter.markText("other"));
        assertTrue(filter.markText("other"));
        assertFalse(filter.markText("other"));
    }
}
