package com.cmcm.letter.view;

import static com.cmcm.letter.view.MessagesJobsTest.openMyFamilies;
import static com.cmcm.letter.view.MessagesJobsTest.startSignedIn;
import static com.cmcm.letter.view.MessagesJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** Family jobs (create, invite, admins, quit, dismiss, tags, notices, kingdoms), from the start, as Mira (level 12, owner of Night singers). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class FamilyJobsTest {

    @Before
    public void grantStorage() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static JSONObject family() {
        return AppServer.get().state().find("groups", "gid", "30001");
    }

    /** The family info of Night singers, opened from its chat, scrolled until the text shows. */
    static Activity familyInfo(String text) {
        Activity info = AppHost.click(tap(openMyFamilies(startSignedIn()), "Night singers"), "letter_chat_group_setup");
        android.widget.ListView rows = (android.widget.ListView) AppHost.view(info, "group_info_list");
        for (int i = 0; i < 20 && !AppHost.screen(info).contains(text); i++) {
            rows.setSelection(i % Math.max(1, rows.getCount()));
            AppHost.settle();
        }
        return info;
    }

    /** Waits until the text shows, then clicks the view of that id in the row that shows it. */
    static Activity clickInRow(Activity activity, String text, String idName) {
        View row = null; // the one on the screen (a tab's page beside it may hold the same)
        for (int i = 0; i < 10 && row == null; i++) {
            AppHost.settle();
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View shown : found) {
                int[] at = new int[2];
                shown.getLocationInWindow(at);
                row = row == null && at[0] >= 0 && at[0] < shown.getRootView().getWidth() ? shown : row;
            }
            View page = found.isEmpty() || row != null ? null : found.get(0);
            while (page != null && !(page.getParent() instanceof android.support.v4.view.ViewPager)) {
                page = page.getParent() instanceof View ? (View) page.getParent() : null;
            }
            if (page != null) { // only on a tab's page beside: a swipe turns to it
                ((android.support.v4.view.ViewPager) page.getParent()).setCurrentItem(page.getLeft() / page.getWidth(), false);
            }
        }
        assertTrue(AppHost.screen(activity), row != null);
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        View view = row.findViewById(id);
        assertTrue(idName, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        AppHost.tap(view);
        return AppHost.follow(activity);
    }

    @Test
    public void aUserCreatesAFamilyWithAFollowedUser() throws Exception {
        Activity invite = AppHost.click(openMyFamilies(startSignedIn()), "my_fam_create_button");
        assertEquals("GroupInviteActivity", invite.getClass().getSimpleName());
        clickInRow(invite, "Tomas", "member_check_in");
        Activity chat = AppHost.click(invite, "group_invite_btn");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        JSONObject made = AppServer.get().state().list("groups").getJSONObject(1);
        assertEquals("10001", made.getString("uidowner"));
        assertEquals("[\"10001\",\"10002\"]", made.getJSONArray("members").toString());
    }

    @Test
    public void aUserBelowLevelTenIsOfferedNoFamilyToCreate() throws Exception {
        AppServer.get().state().user("10001").put("level", "8");
        String families = AppHost.screen(openMyFamilies(startSignedIn()));
        assertTrue(families, families.contains("Night singers") && !families.contains("my_fam_create_button: "));
    }

    @Test
    public void theOwnerInvitesAFollowedUserFromTheFamilyInfo() throws Exception {
        AppServer.get().state().list("follows").put(new JSONObject().put("uid", "10001").put("fuid", "10003"));
        Activity invite = clickInRow(familyInfo("Invite friends"), "Invite friends", "layout_info_invite");
        assertEquals("GroupInviteActivity", invite.getClass().getSimpleName());
        clickInRow(invite, "Aiko", "member_check_in");
        AppHost.click(invite, "group_invite_btn");
        JSONObject request = AppServer.get().state().list("join_requests").getJSONObject(0);
        assertEquals("30001 10003 10001", request.getString("gid") + " " + request.getString("uid") + " " + request.getString("by"));
    }

    @Test
    public void aPullWhileTheInviteListLoadsSkipsNoPage() throws Exception {
        // Mira follows 45 more users: her invite list has three pages of 20.
        for (int i = 0; i < 45; i++) {
            AppServer.get().state().list("users").put(new JSONObject().put("uid", String.valueOf(12000 + i)).put("nickname", "Fan " + i).put("level", "5"));
            AppServer.get().state().list("follows").put(new JSONObject().put("uid", "10001").put("fuid", String.valueOf(12000 + i)));
        }
        AppHost.tap(AppHost.view(openMyFamilies(startSignedIn()), "my_fam_create_button"));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity invite = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // She pulls at the list's end as soon as it shows, while its first page still loads.
        int id = invite.getResources().getIdentifier("invite_member_list", "id", invite.getPackageName());
        for (int i = 0; i < 200 && invite.findViewById(id) == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        com.handmark.pulltorefresh.library.PullToRefreshListView list = invite.findViewById(id);
        list.setRefreshing();
        for (int i = 0; i < 10 && !AppHost.screen(invite).contains("Fan 1"); i++) {
            AppHost.settle();
        }
        // The next pull shows the second page: 40 users and the list's closing row.
        list.setRefreshing();
        AppHost.settle();
        assertEquals(41, list.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void theOwnerMakesAMemberAnAdmin() throws Exception {
        Activity info = familyInfo("Fam member");
        // The family info's and the member list's controls (their Back among them) have a size and a word.
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(info.getWindow().getDecorView());
        Activity members = clickInRow(info, "Fam member", "layout_info_member");
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(members.getWindow().getDecorView());
        clickInRow(members, "Tomas", "img_member_user_set");
        AppHost.click(members, "manage_admin");
        assertEquals("[\"10002\"]", family().getJSONArray("admins").toString());
    }

    @Test
    public void anOwnerAtTheAdminLimitIsTold() throws Exception {
        // A level 1 family has at most 5 admins.
        family().put("admins", new org.json.JSONArray("[\"20001\",\"20002\",\"20003\",\"20004\",\"20005\"]"));
        Activity members = clickInRow(familyInfo("Fam member"), "Fam member", "layout_info_member");
        clickInRow(members, "Tomas", "img_member_user_set");
        AppHost.click(members, "manage_admin");
        assertEquals(5, family().getJSONArray("admins").length());
        assertTrue(AppHost.screen(members), AppHost.screen(members).contains("toast: Family admin limit: 5"));
    }

    @Test
    public void aMemberQuitsTheFamilyFromItsInfo() throws Exception {
        family().put("uidowner", "10002");
        clickInRow(familyInfo("Group quit"), "Group quit", "tv_info_dismiss");
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertEquals("[\"10002\"]", family().getJSONArray("members").toString());
    }

    @Test
    public void theOwnerSavesAChosenTag() throws Exception {
        Activity tags = tap(familyInfo("Group tag null"), "Group tag null");
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) AppHost.view(tags, "group_tag_list");
        for (int i = 0; i < 10 && list.getCount() == 0; i++) {
            AppHost.settle();
        }
        list.expandGroup(0);
        AppHost.settle();
        tap(tags, "Singing");
        assertEquals(11, family().getJSONArray("tags").getJSONObject(0).getInt("tagid"));
    }

    @Test
    public void aRenameToAnotherFamilysNameGetsTheAppsTipAndChangesNothing() throws Exception {
        AppServer.get().state().list("groups").put(new JSONObject().put("gid", "30002").put("name", "Ink club").put("uidowner", "10003")
                .put("members", new org.json.JSONArray("[\"10003\"]")));
        Activity edit = AppHost.click(familyInfo("Night singers"), "group_info_edit");
        AppHost.type(edit, "edit_group_name", "Ink club");
        AppHost.click(edit, "group_edit_save");
        AppHost.settle();
        assertTrue(AppHost.screen(edit), AppHost.screen(edit).contains("toast: Name hint"));
        assertEquals("Night singers", family().getString("name"));
    }

    @Test
    public void aJoinRequestReachesTheOwnerWhoAcceptsItFromTheFamilyNotices() throws Exception {
        // Aiko asks to join Night singers, as her app's apply page posts it; IM holds the notice for Mira.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/igrp/2/grp/post/addmbrreq").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("uid=10003&gid=30001&uidtoadd=%5B%2210003%22%5D&comment=Let+me+sing".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // Mira signs in; IM hands her the notice, which the home lists the next time it starts.
        startSignedIn();
        MessagesJobsTest.awaitIm();
        AppHost.settle();
        Activity home = AppHost.click(AppHost.start(), "home_tab_message");
        Activity notices = MessagesJobsTest.clickRow(home, "Night singers");
        assertEquals("MyFamNoticeActivity", notices.getClass().getSimpleName());
        clickInRow(notices, "Aiko", "group_notice_accept");
        assertEquals("[\"10001\",\"10002\",\"10003\"]", family().getJSONArray("members").toString());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void anInvitedUserAcceptsTheInvitationFromTheFamilyNotices() throws Exception {
        // Tomas's family; Tomas invites Mira, as his app's invite screen posts it.
        AppServer.get().state().list("groups").put(new JSONObject().put("gid", "30002").put("name", "Guitar club")
                .put("desc", "Chords and talk").put("uidowner", "10002").put("avatar", "").put("invitepolicy", "0").put("level", 1)
                .put("mbrlmt", 100).put("members", new org.json.JSONArray().put("10002")).put("admins", new org.json.JSONArray())
                .put("tags", new org.json.JSONArray()));
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/igrp/2/grp/post/addmbrreq").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("uid=10002&gid=30002&uidtoadd=%5B%2210001%22%5D&comment=".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        startSignedIn();
        MessagesJobsTest.awaitIm();
        AppHost.settle();
        Activity notices = MessagesJobsTest.clickRow(AppHost.click(AppHost.start(), "home_tab_message"), "Guitar club");
        clickInRow(notices, "Tomas", "group_notice_accept");
        assertEquals("[\"10002\",\"10001\"]", AppServer.get().state().find("groups", "gid", "30002").getJSONArray("members").toString());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    /** The creator's new family's chat, scrolled to its upgrade offer, which opens the upgrade page. */
    static Activity upgradePage() throws Exception {
        Activity home = startSignedIn();
        MessagesJobsTest.awaitIm();
        Activity invite = AppHost.click(openMyFamilies(home), "my_fam_create_button");
        clickInRow(invite, "Tomas", "member_check_in");
        Activity chat = AppHost.click(invite, "group_invite_btn");
        // The new family's chat offers its creator the upgrade; the user scrolls to it.
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        for (int i = 0; i < 10 && !AppHost.screen(chat).contains("Create kingdom"); i++) {
            rows.scrollToPosition(i % Math.max(1, rows.getAdapter().getItemCount()));
            AppHost.settle();
        }
        Activity upgrade = clickInRow(chat, "Create kingdom", "ll_letter_update");
        assertEquals("GroupUpdateActivity", upgrade.getClass().getSimpleName());
        for (int i = 0; i < 10 && !AppHost.screen(upgrade).contains("300"); i++) {
            AppHost.settle();
        }
        return upgrade;
    }

    /** Picks the badge of that price, declares, and confirms the upgrade. */
    static void upgrade(Activity upgrade, String price) {
        tap(upgrade, price);
        AppHost.type(upgrade, "edit_declaration", "We sing at night");
        AppHost.click(upgrade, "btn_ok");
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
    }

    @Test
    public void theCreatorMakesTheNewFamilyAKingdomFromItsChat() throws Exception {
        Activity upgrade = upgradePage();
        // The page's price is the kingdom's cost (200) plus the badge's.
        assertTrue(AppHost.screen(upgrade), AppHost.screen(upgrade).contains("txt_coin_num: 200"));
        upgrade(upgrade, "300");
        JSONObject kingdom = AppServer.get().state().list("groups").getJSONObject(1);
        assertEquals(1, kingdom.getInt("type"));
        assertEquals("We sing at night", kingdom.getString("desc"));
        assertEquals(4500, AppServer.get().state().user("10001").getInt("gold"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void anUpgradeIsRefusedForASecondKingdomATakenBadgeOrNameOrACensoredWord() throws Exception {
        Activity upgrade = upgradePage();
        // Mira's Night singers is a kingdom already: one kingdom each.
        family().put("type", 1).put("icon_id", "1");
        upgrade(upgrade, "300");
        assertTrue(AppHost.screen(upgrade), AppHost.screen(upgrade).contains("Upgrade only 1 kingdom"));
        // Tomas's kingdom wears the 300 badge.
        family().put("uidowner", "10002").put("icon_id", "2");
        upgrade(upgrade, "300");
        assertTrue(AppHost.screen(upgrade), AppHost.screen(upgrade).contains("Upgrade crest taken"));
        // Another family has the name.
        AppHost.type(upgrade, "edit_name", "Night singers");
        upgrade(upgrade, "100");
        assertTrue(AppHost.screen(upgrade), AppHost.screen(upgrade).contains("Upgrade failed name exist"));
        // The name holds a word the server's list refuses.
        AppHost.type(upgrade, "edit_name", "Scam singers");
        upgrade(upgrade, "100");
        assertTrue(AppHost.screen(upgrade), AppHost.screen(upgrade).contains("Upgrade words consored"));
        assertEquals(0, AppServer.get().state().list("groups").getJSONObject(1).optInt("type"));
        assertEquals(5000, AppServer.get().state().user("10001").getInt("gold"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void anInvitedUserRejectsTheInvitationFromTheFamilyNotices() throws Exception {
        // Tomas's family (a gid of its own: the app's lists are kept per process); Tomas invites Mira.
        AppServer.get().state().list("groups").put(new JSONObject().put("gid", "30003").put("name", "Drum circle")
                .put("desc", "Beats").put("uidowner", "10002").put("avatar", "").put("invitepolicy", "0").put("level", 1)
                .put("mbrlmt", 100).put("members", new org.json.JSONArray().put("10002")).put("admins", new org.json.JSONArray())
                .put("tags", new org.json.JSONArray()));
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/igrp/2/grp/post/addmbrreq").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("uid=10002&gid=30003&uidtoadd=%5B%2210001%22%5D&comment=".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        startSignedIn();
        MessagesJobsTest.awaitIm();
        AppHost.settle();
        Activity inbox = AppHost.click(AppHost.start(), "home_tab_message");
        for (int i = 0; i < 10 && !AppHost.screen(inbox).contains("Drum circle"); i++) {
            AppHost.settle();
        }
        Activity notices = MessagesJobsTest.clickRow(inbox, "Drum circle");
        clickInRow(notices, "Tomas", "group_notice_reject");
        assertEquals(0, AppServer.get().state().list("join_requests").length());
        assertEquals("[\"10002\"]", AppServer.get().state().find("groups", "gid", "30003").getJSONArray("members").toString());
        assertTrue(AppHost.screen(notices), AppHost.screen(notices).contains("Group notice rejected"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void theOwnerDismissesTheFamilyFromItsInfo() throws Exception {
        Activity info = familyInfo("Group dismiss");
        clickInRow(info, "Group dismiss", "tv_info_dismiss");
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertEquals(null, family());
        assertTrue(info.isFinishing());
    }
}
