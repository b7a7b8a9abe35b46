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

/** The home's girl tab, on Mira's device, where she signed in before (a class of its own: the app's settings outlive a test). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedAccountApp.class)
public class HomeGirlTabTest {

    @Test
    public void theGirlTabListsTheLivesOfWomenHostsAndOneOpens() throws Exception {
        // The start's sign-in check names Featured and Girl. Mira's live is on air; Tomas is a man, Aiko's video lives off air.
        AppServer.get().state().root().getJSONObject("signin_channels").put("navigation", new org.json.JSONArray("[2,8]"));
        Activity home = SignInSteps.closeDialogs(AppHost.start());
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.girl)));
        AppHost.settle();
        View girls = HomeWorldTabsTest.page(home, com.cmcm.homepage.fragment.VideoGirlFragment.class);
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(girls, "Guitar chat") == null && HomeListsTest.shownItem(girls, "Sketching a city") == null);
        View cover = ((View) HomeListsTest.shownItem(girls, "Evening songs").getParent()).findViewById(R.id.img_video_shot);
        assertTrue(cover.isShown() && cover.getHeight() > 0);
        HomeListsTest.controls(home);
        AppHost.tap(cover);
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
    }
}
