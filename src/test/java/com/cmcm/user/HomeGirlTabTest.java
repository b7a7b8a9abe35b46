package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's girl tab. A class of its own: the tab order it saves stays for the process. */
@RunWith(RobolectricTestRunner.class)
public class HomeGirlTabTest {

    @Test
    public void theGirlTabListsTheLivesOfWomenHostsAndOneOpens() throws Exception {
        // The tabs the sign-in check saved: Featured and Girl. Mira's live is on air; Tomas is a man, Aiko's video lives off air.
        com.cm.crash.ServiceConfigManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setOrderOfNavigation("2,8");
        Activity home = HomeMoreListsTest.home();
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
