package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailResetTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void passwordResetMailIsSentOnceAMinute() {
        Activity a = SignInSteps.registerEmail("dee@example.com", "secret12");
        a = AppHost.click(a, "txt_other_ways_login");
        a = SignInSteps.openEmail(a);
        AppHost.type(a, "et_email", "dee@example.com");
        Activity signIn = AppHost.click(a, "btn_bottom");
        a = AppHost.click(signIn, "txt_forget_password");
        assertEquals("EmailResetPwdAct", a.getClass().getSimpleName());

        AppHost.click(a, "button_email_reset_password_register");
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains(a.getString(R.string.reset_password_act_tips_success)));
        // The tip's OK closes it and the page; the page opened again asks within the minute.
        AppHost.click(a, "btn_ok_reset_password_email");
        assertTrue(a.isFinishing());
        a = AppHost.click(signIn, "txt_forget_password");
        AppHost.click(a, "button_email_reset_password_register");
        assertEquals(a.getString(R.string.login_has_sent_email), ShadowToast.getTextOfLatestToast());
    }

}
