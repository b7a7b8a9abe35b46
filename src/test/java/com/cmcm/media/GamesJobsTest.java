package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The games, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    @Test
    public void aBannerOpensTheGameCentreWhoseGameJoinsTheMatchPool() throws Exception {
        // The operator's home banner leads to the game centre (the app's inner page 109).
        AppServer.get().state().list("banners").getJSONObject(0).put("type", "2").put("url", "109").put("title", "Game centre");
        Activity home = signedUpHome("sam@example.com", "Sam");
        Activity centre = AppHost.click(home, "banner_img");
        AppHost.settle();
        assertEquals("GameCenterActivity", centre.getClass().getSimpleName());
        RecyclerView games = (RecyclerView) AppHost.view(centre, "recyclerView_game");
        assertTrue(AppHost.screen(centre), find(games, "Four in a row") != null);
        assertTrue(find(games, "0 players") != null);

        // Tapping a game (the camera and microphone allowed, as its permission screen asks) joins
        // its pool and opens the matching screen.
        org.robolectric.Shadows.shadowOf(centre.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicPhonePermissions);
        AppHost.tap(MomentsJobsTest.card(games, "Tic tac toe"));
        Activity match = AppHost.follow(centre);
        AppHost.settle();
        assertEquals("GameMatchActivity", match.getClass().getSimpleName());
        JSONArray pool = AppServer.get().state().list("game_pool");
        assertEquals(1, pool.length());
        assertEquals("41001", pool.getJSONObject(0).getString("game_id"));
        assertEquals(AccountManager.getInstance().getUserId(), pool.getJSONObject(0).getString("uid"));
        assertTrue(AppHost.view(match, "counter").isShown());

        // Cancelling leaves the pool.
        AppHost.click(match, "cancel_match");
        AppHost.settle();
        assertTrue(match.isFinishing());
        assertEquals(0, AppServer.get().state().list("game_pool").length());
    }
}
