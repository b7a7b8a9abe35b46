package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.game.pkgame.ui.PKVideoListActivity;
import com.cmcm.homepage.view.card.activity.GenderVideoListActivity;
import com.cmcm.homepage.view.card.activity.TalentVideoListActivity;
import com.cmcm.search.view.SearchGameView;
import com.cmcm.search.view.SearchTopicView;
import com.cmcm.user.global.view.GlobalVideoListActivity;
import com.cmcm.user.social.activity.MultiBeamListActivity;
import com.cmcm.user.tag.GameTopicAct;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.activity.TopicItemListActivity;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The home's category lists (the search page's category row and what its lists open), from the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoryListsTest {

    /** Opens the list that the search page's category row names. */
    static Activity category(String name) throws Exception {
        Activity search = AppHost.click(HomeListsTest.signedInStart("10002"), "home_search_img");
        AppHost.settle();
        AppHost.tap(HomeListsTest.shown(search, name));
        Activity list = AppHost.follow(search);
        AppHost.settle();
        return list;
    }

    @Test
    public void theGirlsCategoryListsTheLivesOfFemaleHostsAndOneOpensItsRoom() throws Exception {
        Activity girls = category("Girls");
        assertEquals(GenderVideoListActivity.class, girls.getClass());
        // Mira's live is on air; Tomas' is a man's, Aiko's off air.
        String screen = AppHost.screen(girls);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat") && !screen.contains("Sketching a city"));
        View cover = ((View) HomeListsTest.shown(girls, "Evening songs").getParent()).findViewById(R.id.img_video_shot);
        assertTrue(cover.getWidth() > 0 && cover.getHeight() > 0);
        AppHost.tap(cover);
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(girls).getClass());
        HomeListsTest.controls(girls);
    }

    @Test
    public void aCountryOfTheCountryListListsItsLivesOnAirAndOneOpensItsRoom() throws Exception {
        Activity countries = category("Countries");
        RecyclerView list = (RecyclerView) AppHost.view(countries, "recycler_view");
        for (int i = 0; i < list.getAdapter().getItemCount() && HomeListsTest.shownItem(list, "Brazil") == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_country_name);
            row = name != null && "Brazil".contentEquals(((TextView) name).getText()) ? list.getChildAt(i) : row;
        }
        AppHost.tap(row.findViewById(R.id.ll_more));
        Activity brazil = AppHost.follow(countries);
        assertEquals(GlobalVideoListActivity.class, brazil.getClass());
        AppHost.settle();
        // Tomas' live is the one on air in Brazil; Mira broadcasts from the United States.
        String screen = AppHost.screen(brazil);
        assertTrue(screen, screen.contains("Guitar chat") && !screen.contains("Evening songs"));
        AppHost.tap(HomeListsTest.shown(brazil, "Guitar chat"));
        // On the mobile network the list asks first.
        AppHost.settle();
        assertEquals(CMVideoPlayerActivity.class, AppHost.click(brazil, "txt_ok").getClass());
        HomeListsTest.controls(brazil);
    }

    /** The first shown view of the type under the view, showing the text when one is given. */
    static <T extends View> T shownOf(View view, Class<T> type, String text) {
        if (view.isShown() && type.isInstance(view) && (text == null || HomeListsTest.shownItem(view, text) != null)) {
            return type.cast(view);
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shownOf(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the search page until a view of the type (showing the text) shows, and taps its more. */
    static Activity moreOf(Activity search, Class<? extends View> type, String text) {
        RecyclerView page = (RecyclerView) AppHost.view(search, "content_recycler_view");
        for (int i = 0; i < page.getAdapter().getItemCount() && shownOf(page, type, text) == null; i++) {
            page.scrollToPosition(i);
            AppHost.settle();
        }
        View more = shownOf(page, type, text).findViewById(R.id.more_container);
        assertTrue(AppHost.screen(search), more.isShown() && more.getWidth() > 0 && more.getHeight() > 0);
        AppHost.tap(more);
        Activity list = AppHost.follow(search);
        AppHost.settle();
        return list;
    }

    @Test
    public void aGameTopicOfTheSearchPageListsItsLivesOnAirAndOneOpensItsRoom() throws Exception {
        // Four lives of the music game on air (a row needs four) and Aiko's art game.
        JSONArray lives = AppServer.get().state().list("lives");
        for (int i = 0; i < lives.length(); i++) {
            JSONObject live = lives.getJSONObject(i).put("status", "1");
            boolean art = live.getString("vid").equals("20005");
            live.put("topicid", art ? "2" : "1").put("topic", art ? "Art" : "Music").put("gtype", art ? 2 : 1);
        }
        Activity search = AppHost.click(HomeListsTest.signedInStart("10002"), "home_search_img");
        AppHost.settle();
        Activity topic = moreOf(search, SearchGameView.class, "#Music");
        assertEquals(GameTopicAct.class, topic.getClass());
        String screen = AppHost.screen(topic);
        assertTrue(screen, screen.contains("Evening songs") && screen.contains("#Music") && !screen.contains("Ink at dusk"));
        AppHost.tap(HomeListsTest.shown(topic, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(topic).getClass());
        HomeListsTest.controls(topic);
    }

    @Test
    public void theTopicFlowsMoreListsTheTopicsOnAirAndOneOpensItsPage() throws Exception {
        Activity search = AppHost.click(HomeListsTest.signedInStart("10002"), "home_search_img");
        AppHost.settle();
        Activity topics = moreOf(search, SearchTopicView.class, null);
        assertEquals(TopicItemListActivity.class, topics.getClass());
        // Music's two lives are on air; Aiko's art lives are not.
        String screen = AppHost.screen(topics);
        assertTrue(screen, screen.contains("#Music") && !screen.contains("#Art"));
        AppHost.tap(HomeListsTest.shown(topics, "#Music"));
        assertEquals(TopicDetailActivity.class, AppHost.follow(topics).getClass());
        HomeListsTest.controls(topics);
    }

    @Test
    public void theSocialPagesMultiBeamMoreOpensTheListOfLivesWithGuests() throws Exception {
        // The sign-in check names a social tab of its first page alone.
        AppServer.get().state().root().getJSONObject("signin_channels").put("social_navigation", new JSONArray("[31]"));
        Activity home = HomeListsTest.signedInStart("10002");
        AppHost.click(home, "home_tab_social_or_follow");
        AppHost.settle();
        View title = HomeListsTest.shown(home, home.getString(R.string.social_title_item_beam));
        TextView more = ((View) title.getParent()).findViewById(R.id.social_more_tv);
        assertTrue(more.isShown() && more.getWidth() > 0 && more.getHeight() > 0 && more.getText().length() > 0);
        AppHost.tap(more);
        Activity beams = AppHost.follow(home);
        assertEquals(MultiBeamListActivity.class, beams.getClass());
        AppHost.settle();
        // The seed's beam: Mira's live, with Aiko as her guest; Tomas' live has none.
        String screen = AppHost.screen(beams);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat"));
        AppHost.tap(HomeListsTest.shown(beams, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(beams).getClass());
        HomeListsTest.controls(beams);
    }

    @Test
    public void thePkListsLinkShowsThePksOnAirAndALiveOpensItsRoom() throws Exception {
        Activity pks = HomeDeepLinksTest.startFromLink("10002", "cmlive://openapp/page_42");
        assertEquals(PKVideoListActivity.class, pks.getClass());
        AppHost.settle();
        // The seed's PK: Mira's live against Tomas'.
        String screen = AppHost.screen(pks);
        assertTrue(screen, screen.contains("Mira") && screen.contains("Tomas"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.click(pks, "img_video_left").getClass());
        HomeListsTest.controls(pks);
    }

    @Test
    public void theTalentCategoryListsTheLivesOfApprovedTalentsAndOneOpensItsRoom() throws Exception {
        // Mira's talent application is approved; Tomas' is still being checked.
        AppServer.get().state().list("anchor_applies").put(new JSONObject().put("uid", "10001").put("apply_type", "t").put("status", "2"))
                .put(new JSONObject().put("uid", "10002").put("apply_type", "t").put("status", "1"));
        Activity talents = category("Talent");
        assertEquals(TalentVideoListActivity.class, talents.getClass());
        String screen = AppHost.screen(talents);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat"));
        AppHost.tap(((View) HomeListsTest.shown(talents, "Evening songs").getParent()).findViewById(R.id.img_video_shot));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(talents).getClass());
        HomeListsTest.controls(talents);
    }
}
