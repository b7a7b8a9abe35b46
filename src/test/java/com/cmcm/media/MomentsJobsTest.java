package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

    /**
     * The signed-up user follows Tomas (10002), who has a short video, and not Aiko (10003), who has
     * one too; the home follow tab, refreshed, scrolled down past the tip for users with no live.
     */
    static RecyclerView followTab(Activity home) throws Exception {
        AppServer.get().state().list("follows").put(new JSONObject().put("uid", AccountManager.getInstance().getUserId()).put("fuid", "10002"));
        RecyclerView list = MediaJobsTest.refreshedTab(home, "Anchor follow", com.cmcm.user.VideoFollowFra.class);
        for (int i = 0; i < 6 && find(list, "Chords in one minute") == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            AppHost.settle();
        }
        return list;
    }

    /** The card of the list that shows the text. */
    static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theFollowTabShowsTheMomentsOfFollowedUsers() throws Exception {
        RecyclerView list = followTab(signedUpHome("noor@example.com", "Noor"));
        assertTrue(find(list, "Moments latest") != null);
        assertTrue(card(list, "Chords in one minute") != null);
        assertTrue(find(list, "A city in ink") == null);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(list);
        // The card's head opens the author's page.
        AppHost.tap(card(list, "Chords in one minute").findViewById(com.cmcm.livesdk.R.id.avatar_img));
        AppHost.settle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cmcm.user.AnchorAct.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("uid"));
    }
}
