package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;

import com.cmcm.user.login.model.LoginCheckHelper;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void secondStartOpensHomeDirectly() {
        SignInSteps.signUpByEmail("ben@example.com", "Ben");
        SignInSteps.opened.clear();

        AppHost.start();
        assertEquals("[SplashActivity, VideoListActivity]", SignInSteps.opened.subList(0, 2).toString());
        // The start now asks the server which login buttons to show.
        assertEquals(2, LoginCheckHelper.getInstance().result.channel.bigButtons.size());
    }

}
