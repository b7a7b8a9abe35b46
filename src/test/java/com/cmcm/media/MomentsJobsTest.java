package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.clickText;
import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.fragment;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Moments, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    @Test
    public void theFollowTabShowsTheMomentsOfFollowedUsers() throws Exception {
        Activity home = signedUpHome("noor@example.com", "Noor");
        // Noor follows Tomas (10002), who has a short video, and not Aiko (10003), who has one too.
        AppServer.get().state().list("follows").put(new JSONObject().put("uid", AccountManager.getInstance().getUserId()).put("fuid", "10002"));
        clickText(home, "Anchor follow");
        AppHost.view(home, "home_page").performClick();
        AppHost.view(home, "home_page").performClick();
        AppHost.settle();
        com.cmcm.user.VideoFollowFra tab = fragment(((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager(),
                com.cmcm.user.VideoFollowFra.class);
        android.support.v7.widget.RecyclerView list = tab.getView().findViewById(com.live.royal.R.id.recycler_view);
        // Under the tip for users with no live, the user scrolls down to the moments.
        for (int i = 0; i < 6 && find(list, "Chords in one minute") == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            AppHost.settle();
        }
        assertTrue(find(list, "Moments latest") != null);
        assertTrue(find(list, "Chords in one minute") != null);
        assertTrue(find(list, "A city in ink") == null);
    }
}
