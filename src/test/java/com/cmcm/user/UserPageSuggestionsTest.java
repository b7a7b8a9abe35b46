package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Following a user from their page opens its row of others to follow, as Tomas. */
@RunWith(RobolectricTestRunner.class)
public class UserPageSuggestionsTest {

    @Test
    public void followingAikoShowsSuggestionsWhoseMoreTileListsThemToFollowAll() throws Exception {
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10002")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        for (String[] user : new String[][] {{"10021", "Lena"}, {"10022", "Omar"}, {"10023", "Priya"}}) {
            AppServer.get().state().list("users").put(new JSONObject().put("uid", user[0]).put("nickname", user[1])
                    .put("face", "").put("sex", "0").put("level", "3").put("area", "US").put("countryCode", "US"));
        }
        Activity home = HomeListsTest.signedInStart("10002");
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.view(search, "search_content").requestFocus(); // a user taps the field first
        AppHost.type(search, "search_content", "ai");
        Activity page = AppHost.click(search, "search_item");
        AppHost.settle();
        AppHost.click(page, "layout_follow");
        // The user scrolls Aiko's page down to her fans card, whose row now suggests the others.
        RecyclerView list = (RecyclerView) AppHost.view(page, "list_anchor");
        for (int i = 1; i < list.getAdapter().getItemCount() && HomeListsTest.shownItem(page.getWindow().getDecorView(), "More") == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        String screen = AppHost.screen(page);
        assertTrue(screen, screen.contains("Suggested users") && screen.contains("Mira") && screen.contains("Lena"));
        AppHost.tap(HomeListsTest.shown(page, "More"));
        Activity suggestions = AppHost.follow(page);
        assertEquals(AnchorRecommendFollowAct.class, suggestions.getClass());
        screen = AppHost.screen(suggestions);
        assertTrue(screen, screen.contains("Lena") && screen.contains("Omar"));

        HomeListsTest.controls(suggestions);
        AppHost.click(suggestions, "new_guide_follow");
        for (String uid : new String[] {"10001", "10003", "10021", "10022", "10023"}) {
            assertTrue(uid, AppServer.get().state().list("follows").toString().contains("{\"uid\":\"10002\",\"fuid\":\"" + uid + "\"}"));
        }
    }

    @Test
    public void aFollowedUsersPageShowsFollowingAndNoSuggestionsUntilAFollowThere() throws Exception {
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10002")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        // Tomas and Mira follow each other (is_relation 50008).
        Activity search = AppHost.click(HomeListsTest.signedInStart("10002"), "home_search_img");
        AppHost.view(search, "search_content").requestFocus(); // a user taps the field first
        AppHost.type(search, "search_content", "mi");
        Activity page = AppHost.click(search, "search_item");
        AppHost.settle();
        RecyclerView list = (RecyclerView) AppHost.view(page, "list_anchor");
        int id = page.getResources().getIdentifier("layout_top_fans", "id", page.getPackageName());
        for (int i = 1; i < 5 && page.findViewById(id) == null; i++) {
            list.scrollToPosition(i); // the top fans card comes below her live's card
            AppHost.settle();
        }
        String screen = AppHost.screen(page);
        assertTrue(screen, screen.contains("txt_follow_status_hint: Following") && screen.contains("layout_top_fans")
                && !screen.contains("Suggested users"));
    }

    @Test
    public void aFollowTheServerRefusesLeavesTheUsersPageUnfollowed() throws Exception {
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10002")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        AppServer.Handler follow = AppServer.get().find("/follow/following");
        AppServer.get().route("/follow/following", call -> AppServer.Reply.status(403, new JSONObject().put("follow_status", 4)));
        try {
            Activity search = AppHost.click(HomeListsTest.signedInStart("10002"), "home_search_img");
            AppHost.view(search, "search_content").requestFocus(); // a user taps the field first
            AppHost.type(search, "search_content", "ai");
            Activity page = AppHost.click(search, "search_item");
            AppHost.settle();
            AppHost.click(page, "layout_follow");
            String screen = AppHost.screen(page);
            assertTrue(screen, screen.contains("txt_follow_status_hint: Anchor follow") && screen.contains("toast: Follow failed to follow"));
        } finally {
            AppServer.get().route("/follow/following", follow);
        }
    }
}
