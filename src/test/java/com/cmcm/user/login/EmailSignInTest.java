package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void wrongPasswordShowsTheAppsErrorAndTheRightOneSignsIn() {
        Activity a = SignInSteps.registerEmail("cy@example.com", "secret12");
        a = AppHost.click(a, "txt_other_ways_login");
        assertEquals("LoginMainAct", a.getClass().getSimpleName());
        a = SignInSteps.openEmail(a);
        AppHost.type(a, "et_email", "cy@example.com");
        a = AppHost.click(a, "btn_bottom");
        assertEquals("EmailLoginAct", a.getClass().getSimpleName());

        AppHost.type(a, "et_password", "secret13");
        AppHost.click(a, "btn_register_bottom");
        assertEquals(a.getString(R.string.login_password_error), SignInSteps.text(a, "register_invalid_tip_tv"));
        // The app offers its customer service over the page: Back closes the offer.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();

        AppHost.type(a, "et_password", "secret12");
        a = AppHost.click(a, "btn_register_bottom");
        assertEquals("FillInfoAct", a.getClass().getSimpleName());
    }

}
