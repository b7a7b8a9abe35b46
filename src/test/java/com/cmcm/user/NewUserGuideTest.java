package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guide.NewGuideFollowActivity;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A new user's follow guide, from the sign-up (one signed-up test a class: the app's singletons stay). */
@RunWith(RobolectricTestRunner.class)
public class NewUserGuideTest {

    @Test
    public void theNewUsersGuideFollowsTheUsersChosen() throws Exception {
        SignInSteps.device();
        Activity guide = SignInSteps.signUpByEmail("nell@example.com", "Nell");
        assertEquals(NewGuideFollowActivity.class, guide.getClass());
        String screen = AppHost.screen(guide);
        assertTrue(screen, screen.contains("Mira") && screen.contains("Tomas") && screen.contains("Aiko"));
        HomeListsTest.controls(guide);
        AppHost.click(guide, "select_layout");
        AppHost.click(guide, "new_guide_follow");
        AppHost.settle();
        assertTrue(guide.isFinishing());
        String me = AccountManager.getInstance().getUserId();
        JSONArray follows = AppServer.get().state().list("follows");
        int mine = 0;
        for (int i = 0; i < follows.length(); i++) {
            mine += me.equals(follows.getJSONObject(i).getString("uid")) ? 1 : 0;
        }
        assertEquals(4, mine);
    }
}
