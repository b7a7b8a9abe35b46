package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.AppServer;

/** Playing a matched game again, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class GamePlayAgainTest {

    @Test
    public void bothPlayersAskToPlayAgainAndANewPlayOfTheGameLoads() throws Exception {
        // Tomas waits in the pool of "Four in a row"; the user's tap matches them.
        AppServer.get().state().list("game_pool").put(new JSONObject().put("game_id", "41002").put("uid", "10002"));
        Activity home = signedUpHome("ann@example.com", "Ann");
        Activity centre = MediaJobsTest.gameCentre(home);
        Shadows.shadowOf(centre.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicPhonePermissions);
        AppHost.tap(MomentsJobsTest.card((RecyclerView) AppHost.view(centre, "recyclerView_game"), "Four in a row"));
        Activity match = AppHost.follow(centre);
        Activity play = match;
        for (int i = 0; i < 20 && play == match; i++) {
            play = AppHost.follow(match);
        }
        String first = AppServer.get().state().list("game_plays").getJSONObject(0).getString("playid");

        // The game's page reports the round's result through its bridge; the result shows.
        WebView web = (WebView) AppHost.view(play, "webview");
        bridge(web, "jsbridge://gameResult?results=" + java.net.URLEncoder.encode("[{\"openid\":\"\",\"result\":\"-1\",\"why\":\"0\"}]", "UTF-8"));
        AppHost.settle();
        android.support.v4.app.DialogFragment result = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) play).getSupportFragmentManager().findFragmentByTag("GameResultDialog");
        android.view.View replay = result.getDialog().findViewById(com.live.royal.R.id.replay);
        assertTrue(replay.isShown() && replay.getWidth() > 0);
        assertEquals(play.getString(com.live.royal.R.string.match_dlg_btn_replay), ((android.widget.TextView) replay).getText().toString());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(result.getDialog().getWindow().getDecorView());
        AppHost.tap(replay);
        AppHost.settle();
        assertEquals(AppServer.get().state().find("users", "nickname", "Ann").getString("uid"),
                AppServer.get().state().list("game_plays").getJSONObject(0).getJSONArray("replay").getString(0));

        // Tomas's app asks too: a new play of the game starts for both, and the page loads it.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/gameHub/replay").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("tuid=10002&game_id=41002&playid=" + first).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        for (int i = 0; i < 5; i++) {
            AppHost.settle();
        }
        assertEquals(2, AppServer.get().state().list("game_plays").length());
        String second = AppServer.get().state().list("game_plays").getJSONObject(1).getString("playid");
        assertTrue(!result.isVisible());
        assertEquals(AppServer.get().url() + "/game/41002.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // The reloaded page asks for its game: the new play's.
        bridge(web, "jsbridge://getGameInfo");
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl().contains("\"playid\":\"" + second + "\""));
    }

    /** The game's page calls the app's bridge, as its script does, by loading the bridge's URL. */
    static void bridge(WebView web, String url) {
        final android.net.Uri uri = android.net.Uri.parse(url);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        AppHost.settle();
    }
}
