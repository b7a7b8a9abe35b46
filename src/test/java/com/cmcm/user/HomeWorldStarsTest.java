package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.live.royal.host.SavedAccountApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** The home's world tab, on Mira's device, where she signed in before (a class of its own: the app's settings outlive a test). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedAccountApp.class)
public class HomeWorldStarsTest {

    @Test
    public void theWorldTabsStarRowShowsTheMostWatchedLivesAndOneOpens() throws Exception {
        // Aiko's two lives on air too: four on air, the most watched in the star row.
        org.json.JSONArray lives = AppServer.get().state().list("lives");
        for (int i = 0; i < lives.length(); i++) {
            lives.getJSONObject(i).put("status", "1");
        }
        // Mira's device, where she signed in before: the start's sign-in check names Featured and World.
        AppServer.get().state().root().getJSONObject("signin_channels").put("navigation", new org.json.JSONArray("[2,7]"));
        Activity home = SignInSteps.closeDialogs(AppHost.start());
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_tab_title_world)));
        AppHost.settle();
        View world = HomeWorldTabsTest.page(home, com.cmcm.user.World.VideoWorldFra.class);
        // The three most watched in the row (Aiko's 300, Mira's 120, Aiko's 80), then Tomas ranked fourth.
        String screen = AppHost.screen(home);
        int at = screen.indexOf("around_item_name_first: Aiko");
        assertTrue(screen, at > 0 && screen.indexOf("around_item_name_second: Mira") > at
                && screen.indexOf("around_item_name_third: Aiko") > screen.indexOf("around_item_name_second: Mira") && screen.contains("around_item_name: Tomas"));
        View first = AppHost.view(home, "card_first");
        assertTrue(first.isShown() && first.getHeight() > 0);
        AppHost.tap(first);
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
        HomeListsTest.controls(home);
    }
}
