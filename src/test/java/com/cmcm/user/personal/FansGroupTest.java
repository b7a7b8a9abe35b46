package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A host's fans group, from her page found by the home's search, as Tomas (seed, 1200 coins). */
@RunWith(RobolectricTestRunner.class)
public class FansGroupTest {

    /** Signed in as Tomas, who checked in today: no check-in is offered over the home. */
    static Activity startAsTomas() throws Exception {
        return MePageTest.startCheckedIn("10002", "Tomas");
    }

    /** Tomas joined Mira's group (seed "1") before; it runs for a month yet. */
    static void tomasIsAFan() throws Exception {
        AppServer.get().state().list("fans_members").put(new org.json.JSONObject().put("groupID", "1").put("uid", "10002")
                .put("expiration", System.currentTimeMillis() / 1000 + 30 * 86400L));
    }

    static Activity groupOfMira() throws Exception {
        Activity home = startAsTomas();
        AppHost.settle();
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.view(search, "search_content").requestFocus(); // a user taps the field first
        AppHost.type(search, "search_content", "mi");
        return groupOfPage(AppHost.click(search, "search_item"));
    }

    /** A host's page, scrolled down to its information card, then the card's fans group. */
    static Activity groupOfPage(Activity page) {
        AppHost.settle();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(page, "list_anchor");
        for (int i = 1; i < list.getAdapter().getItemCount() && page.findViewById(com.live.royal.R.id.layout_fans_group) == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        Activity group = AppHost.click(page, "layout_fans_group");
        AppHost.settle();
        return group;
    }

    /** Static state outlives a test (the class's tests share one sandbox): the next start has no account. */
    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void joiningMirasFansGroupTakesItsPriceAndListsTheFan() throws Exception {
        Activity group = groupOfMira();
        String screen = AppHost.screen(group);
        assertTrue(screen, screen.contains("Mira's choir") && screen.contains("Join for 100 coins"));
        AppHost.click(group, "fansgroup_join_btn");
        AppHost.click(group, "ok"); // the confirm dialog
        AppHost.settle();
        screen = AppHost.screen(group);
        assertTrue(screen, screen.contains(group.getString(com.live.royal.R.string.fansgroup_join_success)));
        assertEquals(1100, AppServer.get().state().user("10002").optInt("gold"));
        assertEquals("10002", AppServer.get().state().find("fans_members", "groupID", "1").optString("uid"));
    }

    @Test
    public void aFanShortOfTheGroupsPriceIsSentToRecharge() throws Exception {
        AppServer.get().state().find("fans_groups", "uid", "10001").put("price", 5000);
        Activity group = groupOfMira();
        Activity recharge = AppHost.click(group, "fansgroup_join_btn");
        assertEquals("RechargActivity", recharge.getClass().getSimpleName());
        assertEquals(1200, AppServer.get().state().user("10002").optInt("gold"));
        assertEquals(null, AppServer.get().state().find("fans_members", "uid", "10002"));
    }

    @Test
    public void aFansGroupJoinedBeforeIsListedFromTheMeTab() throws Exception {
        tomasIsAFan();
        Activity home = startAsTomas();
        Activity mine = MePageTest.meEntry(home, home.getString(com.live.royal.R.string.fansgroup_entry));
        AppHost.settle();
        String screen = AppHost.screen(mine);
        assertTrue(screen, mine.getClass().getSimpleName().equals("MyFansGroupActivity") && screen.contains("fansgroup_item_name: Mira's choir"));
    }
}
