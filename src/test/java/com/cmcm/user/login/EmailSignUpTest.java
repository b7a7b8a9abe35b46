package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void emailSignUpVerifiesFillsInTheProfileAndOpensHome() {
        Activity a = SignInSteps.registerEmail("ann@example.com", "secret12");
        assertEquals("EmailVerifyAct", a.getClass().getSimpleName());
        a = AppHost.click(a, "btn_verify");
        assertEquals("FillInfoAct", a.getClass().getSimpleName());

        // A name another user has is refused with the app's tip.
        AppHost.view(a, "txt_name").requestFocus();
        AppHost.type(a, "txt_name", "Mira");
        AppHost.view(a, "txt_name").clearFocus();
        AppHost.settle();
        assertEquals(a.getString(R.string.nickname_exist_hint), SignInSteps.text(a, "register_invalid_tip_tv"));

        SignInSteps.fillInfo(a, "Ann");
        assertTrue(SignInSteps.opened.toString(), SignInSteps.opened.contains("VideoListActivity"));
        JSONObject user = AppServer.get().state().find("users", "uid", AccountManager.getInstance().getUserId());
        assertEquals("Ann", user.optString("nickname"));
        assertEquals("ann@example.com", user.optString("email"));
        assertEquals("1990-1-1", user.optString("birthday"));
    }

}
