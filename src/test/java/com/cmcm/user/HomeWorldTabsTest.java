package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.World.VideoWorldFra;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The newest and world tabs, which the seed's sign-in check names (one signed-up test a class). */
@RunWith(RobolectricTestRunner.class)
public class HomeWorldTabsTest {

    @Test
    public void theNewAndWorldTabsListTheLivesOnAirAndANewLiveOpensItsRoom() throws Exception {
        SignInSteps.device();
        AppHost.click(SignInSteps.signUpByEmail("wren@example.com", "Wren"), "guide_skip_layout");
        Activity home = AppHost.start();
        AppHost.settle();

        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_tab_title_world)));
        AppHost.settle();
        View world = page(home, VideoWorldFra.class);
        // Mira's and Tomas' lives and Aiko's audio live are on air; a live opens its room.
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(world, "Tomas") != null && HomeListsTest.shownItem(world, "Aiko") != null);
        opensItsRoom(home, HomeListsTest.shownItem(world, "Mira"));

        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_tab_title_new)));
        AppHost.settle();
        View newest = page(home, VideoNewFra.class);
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(newest, "Mira") != null && HomeListsTest.shownItem(newest, "Aiko") != null);
        opensItsRoom(home, HomeListsTest.shownItem(newest, "Tomas"));
    }

    public static Activity signedInStart(String uid) throws Exception {
        return HomeListsTest.signedInStart(uid);
    }

    public static View shown(Activity a, String text) {
        return HomeListsTest.shown(a, text);
    }

    public static View shownItem(View view, String text) {
        return HomeListsTest.shownItem(view, text);
    }

    private static void opensItsRoom(Activity home, View item) {
        assertTrue(AppHost.screen(home), item != null && item.isClickable());
        AppHost.tap(item);
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
    }

    /** The view of the home's tab of that class. */
    public static View page(Activity home, Class<? extends Fragment> type) {
        for (Fragment outer : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : outer == null ? java.util.Collections.<Fragment>emptyList() : outer.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab)) {
                    return tab.getView();
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not made");
    }
}
