package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Inviting friends to a game, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class GameInviteTest {

    @Test
    public void theGameCentresInviteListsOnlyMutualFriends() throws Exception {
        Activity home = signedUpHome("una@example.com", "Una");
        // Una and Tomas follow each other; Una follows Aiko only one way.
        String me = AccountManager.getInstance().getUserId();
        JSONArray follows = AppServer.get().state().list("follows");
        follows.put(new JSONObject().put("uid", me).put("fuid", "10002"));
        follows.put(new JSONObject().put("uid", "10002").put("fuid", me));
        follows.put(new JSONObject().put("uid", me).put("fuid", "10003"));
        Activity centre = MediaJobsTest.gameCentre(home);
        Activity invite = AppHost.click(centre, "iv_invite");
        AppHost.settle();
        assertEquals("GameInviteActivity", invite.getClass().getSimpleName());
        RecyclerView friends = (RecyclerView) AppHost.view(invite, "friends_recycler");
        assertNotNull(AppHost.screen(invite), find(friends, "Tomas"));
        assertNull(find(friends, "Aiko"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(invite.getWindow().getDecorView());
    }
}
