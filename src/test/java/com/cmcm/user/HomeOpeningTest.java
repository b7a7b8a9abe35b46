package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.cmcm.livesdk.R;
import com.cmcm.user.recommend.view.view.FollowBubbleView;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** What the home asks the server for on opening, as the home shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeOpeningTest {

    @Test
    public void theFollowTabTellsThatAFollowedUsersLiveIsOnAir() throws Exception {
        // Tomas follows Mira, whose live is on air: the follow tab gets its red dot and the bubble
        // with her avatar.
        Activity home = HomeListsTest.signedInStart("10002");
        HomePageFra page = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            page = f instanceof HomePageFra ? (HomePageFra) f : page;
        }
        View tab = page.tabLayout.getTabAt(page.findFollowTabIndex());
        assertTrue(AppHost.screen(home), tab.findViewById(R.id.home_tab_red_point).isShown());
        PopupWindow bubble = org.robolectric.Shadows.shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(bubble), bubble != null && bubble.getContentView() instanceof FollowBubbleView);
        assertEquals(1, ((FollowBubbleView) bubble.getContentView()).bubbleViews.size());
        // The next opening tells of no live it has told of: no bubble again.
        AppHost.start();
        assertSame(bubble, org.robolectric.Shadows.shadowOf(home.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aSocialUsersBubbleTellsThatAFollowedUsersLiveIsOnAir() throws Exception {
        // Tomas of a social region (US): the bubble points at the bottom follow tab.
        AppServer.get().state().user("10002").put("countryCode", "US");
        Activity home = HomeListsTest.signedInStart("10002");
        PopupWindow bubble = org.robolectric.Shadows.shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(AppHost.screen(home), bubble != null && bubble.getContentView() instanceof FollowBubbleView);
    }

    @Test
    public void theFollowTabTellsOfAFollowedUsersNewMoment() throws Exception {
        // Mira, whom Tomas follows, is off air and has posted a moment since his home last asked.
        AppServer.get().state().find("lives", "vid", "20001").put("status", "2");
        AppServer.get().state().list("feeds").put(new JSONObject().put("feed_id", "30091").put("uid", "10001").put("type", "IMG")
                .put("text", "Backstage").put("add_time", System.currentTimeMillis() / 1000));
        Activity home = HomeListsTest.signedInStart("10002");
        HomePageFra page = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            page = f instanceof HomePageFra ? (HomePageFra) f : page;
        }
        assertTrue(AppHost.screen(home), page.tabLayout.getTabAt(page.findFollowTabIndex()).findViewById(R.id.home_tab_red_point).isShown());
    }
}
