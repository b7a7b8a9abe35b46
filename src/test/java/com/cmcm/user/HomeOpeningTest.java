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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
