package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The pages of one's own that the me tab opens, as Mira (seed 10001). */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /** Mira's own page from her me tab, scrolled down to the view of this id. */
    static Activity myPageAt(Activity me, String idName) throws Exception {
        Activity page = AppHost.click(me, "personal_avatar_cover_img");
        AppHost.settle();
        int id = page.getResources().getIdentifier(idName, "id", page.getPackageName());
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(page, "list_anchor");
        for (int i = 1; i < list.getAdapter().getItemCount() && page.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        return page;
    }

    /** Mira's me tab; she checked in today, so no check-in is offered over the home. */
    static Activity myMeTab() throws Exception {
        Activity me = AppHost.click(MePageTest.startCheckedIn("10001", "Mira"), "me_page");
        AppHost.settle();
        return me;
    }

    @After
    public void signOut() {
        com.cmcm.user.account.AccountManager.getInstance().resetAccount();
    }

    @Test
    public void wearingABadgeFromMyBadgeWallShowsItOnTheMeTab() throws Exception {
        Activity me = myMeTab();
        assertTrue(!me.findViewById(com.live.royal.R.id.personal_title_verify_img).isShown());
        Activity wall = AppHost.click(myPageAt(me, "layout_badge_wall"), "layout_badge_wall");
        AppHost.settle();
        String screen = AppHost.screen(wall);
        // Seed: Mira holds the honor badge; the festival's she doesn't.
        assertTrue(screen, wall.getClass().getSimpleName().equals("BadgeWallActivity")
                && screen.contains("Night singer") && screen.contains("Summer fest") && screen.contains("badge_num: 1"));
        MePageTest.clickText(wall, "Night singer");
        AppHost.click(wall, "badge_dres_button");
        AppHost.settle();
        assertEquals(AppServer.get().url() + "/static/badge/1.png", AppServer.get().state().user("10001").optString("worn_badge"));
        // The me tab took the change and shows the worn badge by the name.
        assertTrue(AppHost.screen(me), me.findViewById(com.live.royal.R.id.personal_title_verify_img).isShown());
    }

    @Test
    public void theGuardianBarListsMyGuardians() throws Exception {
        Activity guards = AppHost.click(myMeTab(), "layoutGuard");
        AppHost.settle();
        // Seed: Aiko guards Mira.
        String screen = AppHost.screen(guards);
        assertTrue(screen, screen.contains("textName: Aiko") && screen.contains(guards.getString(com.live.royal.R.string.guard_guardian, 1)));
    }

    @Test
    public void myFootprintsListThePagesIOpened() throws Exception {
        // Mira opened Tomas's page (a visit that /home/getprofile keeps); she follows him (seed).
        AppServer.get().state().list("visits").put(new org.json.JSONObject().put("uid", "10001").put("vuid", "10002")
                .put("time", System.currentTimeMillis()));
        Activity home = MePageTest.startCheckedIn("10001", "Mira");
        Activity steps = MePageTest.meEntry(home, home.getString(com.live.royal.R.string.personal_item_my_footprints));
        AppHost.settle();
        String screen = AppHost.screen(steps);
        assertTrue(screen, steps.getClass().getSimpleName().equals("MyFootprintsActivity") && screen.contains("footprints_name: Tomas"));
    }

    @Test
    public void myTopFansRowOpensMyTopContributors() throws Exception {
        Activity top = AppHost.click(myMeTab(), "personal_top_fans_layout");
        // This week's givers first: none. Seed: Tomas gave Mira 100 coins before.
        MePageTest.clickText(top, top.getString(com.live.royal.R.string.randing_list_total_tv_str));
        AppHost.settle();
        String screen = AppHost.screen(top);
        assertTrue(screen, top.getClass().getSimpleName().equals("TopContributionAct") && screen.contains("Tomas")
                && screen.contains("top_fan_no1_contri_num: 100"));
    }

    /** Top contributors opened by a uid alone (a banner's link), closed before the owner's name arrives. */
    @Test
    public void topContributorsClosedBeforeTheOwnersNameArrives() throws Exception {
        AppServer.Handler profile = AppServer.get().find("/home/getprofile");
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        AppServer.get().route("/home/getprofile", call -> closed.await(9, java.util.concurrent.TimeUnit.SECONDS) ? profile.handle(call) : null);
        android.content.Intent intent = new android.content.Intent().putExtra("uid", "10001");
        org.robolectric.Robolectric.buildActivity(com.cmcm.contribution.TopContributionAct.class, intent).setup().pause().stop().destroy();
        closed.countDown();
        AppHost.settle();
    }

    /** Tomas sends Mira a star gift in her live, paid from his stars; her top contributors' fourth tab lists him with them. */
    @Test
    public void aStarGiftInMyLiveRanksItsGiverOnMyStarTab() throws Exception {
        // Tomas's me tab reads his account: his stars (seed: 50). Featured's Evening songs is Mira's live.
        Activity home = AppHost.click(MePageTest.startCheckedIn("10002", "Tomas"), "me_page");
        AppHost.settle();
        AppHost.click(home, "home_page");
        AppHost.tap(AppHost.shown(home, "Evening songs"));
        Activity room = AppHost.follow(home);
        AppHost.click(room, "gift_icon");
        // The Shooting star, 5 stars.
        AppHost.tap(AppHost.shown(room, "5"));
        AppHost.settle();
        AppHost.click(room, "gift_send_btn_grade");
        assertEquals(45, AppServer.get().state().user("10002").optInt("star"));
        assertEquals(1200, AppServer.get().state().user("10002").optInt("gold"));
        Activity top = AppHost.click(myMeTab(), "personal_top_fans_layout");
        AppHost.tap(AppHost.shown(top, top.getString(com.live.royal.R.string.task_top_fans)));
        AppHost.settle();
        String screen = AppHost.screen(top);
        assertEquals(screen, 3, ((android.support.v4.view.ViewPager) AppHost.view(top, "top_view_pager")).getCurrentItem());
        assertTrue(screen, screen.contains("Tomas") && screen.contains("top_fan_no1_contri_num: 5\n"));
    }

    @Test
    public void editingMyProfileSavesItAndMyPageShowsIt() throws Exception {
        Activity me = myMeTab();
        Activity edit = AppHost.click(me, "personal_edit_img");
        AppHost.type(edit, "edit_user_name", "Mira Sings");
        AppHost.click(edit, "title_right");
        assertTrue(edit.isFinishing());
        assertEquals("Mira Sings", AppServer.get().state().user("10001").optString("nickname"));
        // Her own page, from the me tab, reads the profile back from the server.
        Activity page = AppHost.click(me, "personal_avatar_cover_img");
        AppHost.settle();
        String screen = AppHost.screen(page);
        assertTrue(screen, screen.contains("Mira Sings"));
    }

    @Test
    public void backFromTheProfileEditorNoLoadingIsLeftOverTheMeTab() throws Exception {
        Activity me = myMeTab();
        Activity edit = AppHost.click(me, "personal_edit_img");
        edit.onBackPressed();
        org.robolectric.Shadows.shadowOf(me).receiveResult(org.robolectric.Shadows.shadowOf(me).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(edit).getResultCode(), org.robolectric.Shadows.shadowOf(edit).getResultIntent());
        AppHost.settle();
        // The tab reloads her account only: no loading overlay is left over it.
        String screen = AppHost.screen(me);
        assertTrue(screen, !screen.contains(me.getString(com.live.royal.R.string.photostrim_tag_str_loading)));
    }

    @Test
    public void aNameTakenByAnotherUserIsRefusedAndNothingIsSaved() throws Exception {
        Activity edit = AppHost.click(myMeTab(), "personal_edit_img");
        AppHost.type(edit, "edit_user_name", "Tomas");
        AppHost.click(edit, "title_right");
        assertEquals(edit.getString(com.live.royal.R.string.nickname_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        assertEquals("Mira", AppServer.get().state().user("10001").optString("nickname"));
    }

    @Test
    public void anInterestChosenFromTheListIsSavedOnMyProfile() throws Exception {
        Activity edit = AppHost.click(myMeTab(), "personal_edit_img");
        Activity interests = AppHost.click(edit, "edit_interest_add");
        // The server's interests (seed) are offered; a tap chooses one, and Save hands the choice back.
        MePageTest.clickText(interests, "Dancing");
        AppHost.click(interests, "title_right");
        org.robolectric.Shadows.shadowOf(edit).receiveResult(org.robolectric.Shadows.shadowOf(edit).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(interests).getResultCode(), org.robolectric.Shadows.shadowOf(interests).getResultIntent());
        AppHost.click(edit, "title_right");
        assertEquals("Dancing", AppServer.get().state().user("10001").optString("interest"));
    }

    @Test
    public void aSuperGuardianHidesAmongTheHostsGuardians() throws Exception {
        // Seed: Aiko guards Mira; here as a super guardian, who may hide.
        AppServer.get().state().find("guards", "uid", "10003").put("is_super", 1);
        Activity guards = AppHost.click(AppHost.click(MePageTest.startCheckedIn("10003", "Aiko"), "me_page"), "layoutGuard");
        AppHost.click(guards, "checkGuarded");
        String screen = AppHost.screen(guards);
        assertTrue(screen, screen.contains("textName: Mira"));
        AppHost.click(guards, "imgStealth");
        assertEquals(1, AppServer.get().state().find("guards", "uid", "10003").optInt("stealth"));
        assertEquals(guards.getString(com.live.royal.R.string.guard_stealth_toast, "Mira"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
