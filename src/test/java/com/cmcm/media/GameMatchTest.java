package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.AppServer;

/** Matching a game, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class GameMatchTest {

    @Test
    public void aWaitingPlayerIsMatchedOverImAndTheGameOpens() throws Exception {
        // Tomas waits in the pool of "Four in a row" (joined from his own device).
        AppServer.get().state().list("game_pool").put(new JSONObject().put("game_id", "41002").put("uid", "10002"));
        Activity home = signedUpHome("ivy@example.com", "Ivy");
        Activity centre = MediaJobsTest.gameCentre(home);
        RecyclerView games = (RecyclerView) AppHost.view(centre, "recyclerView_game");
        assertTrue(find(MomentsJobsTest.card(games, "Four in a row"), "1 players") != null);

        Shadows.shadowOf(centre.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicPhonePermissions);
        AppHost.tap(MomentsJobsTest.card(games, "Four in a row"));
        Activity match = AppHost.follow(centre);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(match.getWindow().getDecorView());
        // The match arrives over IM; both players show, then the game opens.
        Activity play = match;
        for (int i = 0; i < 20 && play == match; i++) {
            play = AppHost.follow(match);
        }
        assertEquals(0, AppServer.get().state().list("game_pool").length());
        assertEquals("GamePlayActivity", play.getClass().getSimpleName());
        android.webkit.WebView web = (android.webkit.WebView) AppHost.view(play, "webview");
        assertEquals(AppServer.get().url() + "/game/41002.html", Shadows.shadowOf(web).getLastLoadedUrl());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(play.getWindow().getDecorView());
    }
}
