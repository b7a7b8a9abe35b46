package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The home's Nearby tab, the search page's topics and the follow tab's short videos, as Tomas, who checked in today. */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreListsTest {

    static Activity home() throws Exception {
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10002")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        return HomeListsTest.signedInStart("10002");
    }

    @Test
    public void nearbyWithoutALocationListsTheLivesOnAirAndTheFirstOpensTheMostWatched() throws Exception {
        Activity home = home();
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_tab_title_nearby)));
        AppHost.settle();
        RecyclerView list = HomeWorldTabsTest.page(home, VideoNearbyFra.class).findViewById(R.id.recycler_view);
        // The header tells that the location is off; a card for each live on air: Mira's, Tomas' and Aiko's audio live.
        String unknown = home.getString(R.string.nearby_header_location_unknown);
        java.util.List<View> cards = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeListsTest.shownItem(list.getChildAt(i), unknown) != null) {
                cards.add(list.getChildAt(i));
            }
        }
        assertTrue(AppHost.screen(home), AppHost.screen(home).contains(home.getString(R.string.home_lists_location_off)) && cards.size() == 3);
        assertTrue(cards.get(0).isClickable() && cards.get(0).getHeight() > 0);
        AppHost.tap(cards.get(0));
        Activity room = AppHost.follow(home);
        assertEquals(CMVideoPlayerActivity.class, room.getClass());
        assertTrue(AppHost.screen(room), AppHost.screen(room).contains("Mira"));
        HomeListsTest.controls(home);
    }

    @Test
    public void theSearchPagesTopicFlowListsTheTopicsAndOneOpensItsPage() throws Exception {
        Activity search = AppHost.click(home(), "home_search_img");
        AppHost.settle();
        RecyclerView page = (RecyclerView) AppHost.view(search, "content_recycler_view");
        for (int i = 0; i < page.getAdapter().getItemCount() && HomeListsTest.shownItem(page, "#Art") == null; i++) {
            page.scrollToPosition(i);
            AppHost.settle();
        }
        // The topics of the lives held, Art's though none of its lives is on air.
        assertTrue(AppHost.screen(search), HomeListsTest.shownItem(page, "#Music") != null);
        AppHost.tap(HomeListsTest.shown(search, "#Art"));
        Activity topic = AppHost.follow(search);
        assertEquals(com.cmcm.user.topic.activity.TopicDetailActivity.class, topic.getClass());
        assertTrue(AppHost.screen(topic), AppHost.screen(topic).contains("title_content: #Art"));
        HomeListsTest.controls(topic);
    }

    @Test
    public void theFollowTabsHeadListsFollowedUsersShortVideosAndOnePlays() throws Exception {
        // Tomas follows Aiko, who has a short video (Mira, followed too, has none), and the topic Music.
        AppServer.get().state().list("follows").put(new JSONObject().put("uid", "10002").put("fuid", "10003"));
        AppServer.get().state().list("topic_follows").put(new JSONObject().put("uid", "10002").put("topicid", "1"));
        Activity home = home();
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.anchor_follow)));
        AppHost.settle();
        View follow = HomeWorldTabsTest.page(home, VideoFollowFra.class);
        View aiko = HomeListsTest.shownItem(follow, "Aiko");
        assertTrue(AppHost.screen(home), aiko != null && aiko.isClickable());
        // The batch asks as Tomas: his followed topic is listed below.
        RecyclerView list = follow.findViewById(R.id.recycler_view);
        for (int i = 0; i < 6 && HomeListsTest.shownItem(list, "#Music") == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(list, "#Music") != null);
        list.scrollToPosition(0);
        AppHost.settle();
        AppHost.tap(HomeListsTest.shownItem(follow, "Aiko"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
        HomeListsTest.controls(home);
    }

    @Test
    public void theFollowListsDedupeKeepsOneOfEachOfTwoRepeatedLives() throws Exception {
        org.json.JSONArray lives = new org.json.JSONArray();
        for (String vid : new String[]{"a", "b", "a", "b"}) lives.put(new JSONObject().put("vid", vid));
        org.json.JSONArray kept = VideoListDownloadWrapper.dedupeVideos(lives);
        assertEquals("a,b", kept.optJSONObject(0).optString("vid") + "," + kept.optJSONObject(1).optString("vid"));
    }
}
