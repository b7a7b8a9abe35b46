package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The home's tabs, in the order the server's sign-in check names (one signed-up test a class). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void theHomesTabsFollowTheServersOrder() throws Exception {
        // The server lists Featured (2), Follow (1), Nearby (3): no short-video or game tab.
        AppServer.get().state().root().getJSONObject("signin_channels").put("navigation", new JSONArray("[2,1,3]"));
        SignInSteps.device();
        AppHost.click(SignInSteps.signUpByEmail("nell@example.com", "Nell"), "guide_skip_layout");
        // The start asks for the check once the user has agreed to the usage terms: the next start.
        Activity home = AppHost.start();
        assertTrue(home instanceof VideoListActivity);
        AppHost.settle();
        ViewPager pager = (ViewPager) AppHost.view(home, "home_page_view_pager");
        int[] titles = {R.string.home_title_feature_str, R.string.anchor_follow, R.string.home_tab_title_nearby};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(home.getString(titles[i]), pager.getAdapter().getPageTitle(i).toString());
        }
        // Featured, first, is the tab shown.
        assertEquals(0, pager.getCurrentItem());
        HomeListsTest.shown(home, "Evening songs");
    }
}
