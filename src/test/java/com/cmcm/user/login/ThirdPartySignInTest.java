package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    /** The sign-in failed the app's way: still on the login screen, signed out, help offered. */
    private static void assertFailedOnLoginScreen(Activity login, String button) {
        assertFalse(button, login.isFinishing());
        assertFalse(button, AccountManager.getInstance().isLoggedIn());
        assertTrue(button, ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button, AppHost.screen(login).contains("rl_container"));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void facebookGoogleTwitterLineAndInstagramEndInTheAppsFailurePath() {
        SignInSteps.startAndAgree();
        // The second start asks the server for the login buttons: Facebook, Google, Twitter and
        // LINE in the bottom row, Instagram behind "more".
        Activity login = AppHost.start();
        assertEquals("LoginMainAct", login.getClass().getSimpleName());

        String[] names = {"Facebook", "Google", "Twitter"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], login, SignInSteps.tapBottomIcon(login, i));
            assertFailedOnLoginScreen(login, names[i]);
        }

        // LINE opens its login screen, which closes as cancelled with no LINE app here.
        Activity line = SignInSteps.tapBottomIcon(login, 3);
        assertTrue(line.isFinishing());
        ShadowActivity.IntentForResult request = Shadows.shadowOf(login).getNextStartedActivityForResult();
        Shadows.shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertFailedOnLoginScreen(login, "LINE");

        SignInSteps.tapBottomIcon(login, 4);
        assertEquals(login, SignInSteps.tapBottomIcon(login, 4));
        assertFailedOnLoginScreen(login, "Instagram");
    }
}
