package com.cmcm.user.personal;

import static com.cmcm.user.personal.MePageTest.skipGuide;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity centre from the home screen's check-in button, as a new user. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCentreTest {

    @Test
    public void theActivityTabListsTheActivitiesRunningNow() throws Exception {
        SignInSteps.device();
        Activity centre = AppHost.click(skipGuide(SignInSteps.signUpByEmail("events@example.com", "Events")), "checkin_pop_father");
        AppHost.click(centre, "textActivity");
        AppHost.settle();
        // Seed: "Star week" runs now, "Spring party" ended.
        String screen = AppHost.screen(centre);
        assertTrue(screen, screen.contains("activity_icon_textview: Star week") && !screen.contains("Spring party"));
    }
}
