package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.GameVideoListFragment;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Home and list jobs, from the start with the account a sign-in saved. */
@RunWith(RobolectricTestRunner.class)
public class HomeSignedInListsTest {

    /** Puts every seed live of a topic on air, each of the game of its topic (the audio live has none). */
    static void allLivesOnAirWithAGame() throws Exception {
        JSONArray lives = AppServer.get().state().list("lives");
        for (int i = 0; i < lives.length(); i++) {
            if (lives.getJSONObject(i).has("topicid")) {
                lives.getJSONObject(i).put("status", "1").put("gtype", lives.getJSONObject(i).getInt("topicid"));
            }
        }
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theHomesGameTabListsTheGameLivesAndItsRankIconOpensTheRankPage() throws Exception {
        allLivesOnAirWithAGame();
        Activity home = HomeListsTest.signedInStart("10002");
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.search_title_game_topics)));
        AppHost.settle();
        View games = HomeWorldTabsTest.page(home, GameVideoListFragment.class);
        View live = HomeListsTest.shownItem(games, "Evening songs");
        assertTrue(AppHost.screen(home), live != null && live.getWidth() > 0);
        AppHost.tap(live);
        AppHost.settle();
        assertEquals(CMVideoPlayerActivity.class, AppHost.click(home, "txt_ok").getClass());

        HomeListsTest.controls(home);
        Activity rank = AppHost.click(home, "home_rank_img");
        String url = shadowOf(webView(rank.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/rank-list/index.html"));
    }

    @Test
    public void theSocialTabsFirstPageShowsTheLivesWithGuestsAndOneOpensItsRoom() throws Exception {
        AppServer.get().state().user("10002").put("countryCode", "DE");
        Activity home = HomeListsTest.signedInStart("10002");
        AppHost.click(home, "home_tab_social_or_follow");
        AppHost.settle();
        // The seed's beam: Mira's live, with Aiko as her guest; Tomas' live has none.
        String screen = AppHost.screen(home);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat"));
        AppHost.tap(HomeListsTest.shown(home, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
        HomeListsTest.controls(home);
    }

    @Test
    public void aUsUsersSocialButtonOpensTheFollowPage() throws Exception {
        // Mira lives in the United States, where the bottom bar's social button opens the follow page;
        // she follows Tomas, whose short video heads it and plays.
        AppServer.get().state().list("follows").put(new org.json.JSONObject().put("uid", "10001").put("fuid", "10002"));
        Activity home = HomeListsTest.signedInStart("10001");
        AppHost.click(home, "home_tab_social_or_follow");
        AppHost.settle();
        assertTrue(((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.social_or_follow_container) instanceof VideoFollowFra);
        View head = HomeListsTest.shownItem(AppHost.view(home, "social_or_follow_container"), "Tomas");
        assertTrue(AppHost.screen(home), head != null && head.isClickable());
        AppHost.tap(head);
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
    }
}
