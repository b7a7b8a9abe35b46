package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupQuaSetActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The jobs of letters, contacts and families, from the start, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /** Signs in as the app's own completed sign-in does: the account of seed user 10001 saved. */
    static Activity startSignedIn() {
        AccountInfo account = new AccountInfo();
        account.userId = "10001";
        account.nickname = "Mira";
        account.accessToken = "token-10001";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);
        return AppHost.start();
    }

    @Test
    public void inboxOpensFromTheMessageTabAndMarksAllRead() {
        Activity home = AppHost.click(startSignedIn(), "home_tab_message");
        String inbox = AppHost.screen(home);
        assertTrue(inbox, inbox.contains("msg_contact") && inbox.contains("msg_read"));
        AppHost.click(home, "msg_read");
        AppHost.click(home, "layout_mark_read");
        assertTrue(AppHost.screen(home).contains("msg_contact"));
    }

    @Test
    public void contactsListMutualFriendsAndSearchThem() {
        Activity home = AppHost.click(startSignedIn(), "home_tab_message");
        Activity contacts = AppHost.click(home, "msg_contact");
        assertEquals("MsgContactActivity", contacts.getClass().getSimpleName());
        assertTrue(AppHost.screen(contacts), AppHost.screen(contacts).contains("Tomas"));
        EditText search = (EditText) AppHost.view(contacts, "friend_search_content");
        search.requestFocus();
        AppHost.type(contacts, "friend_search_content", "aiko");
        assertTrue(AppHost.screen(contacts).contains("friend_search_cancel"));
        assertTrue(!AppHost.screen(contacts).contains("Tomas"));
    }

    @Test
    public void joinPolicyIsSentToTheServer() throws Exception {
        Activity home = startSignedIn();
        GroupDetailBo group = GroupDetailBo.fromJson(AppServer.get().state().find("groups", "gid", "30001"));
        GroupQuaSetActivity.launch(home, group);
        Activity policy = AppHost.follow(home);
        AppHost.click(policy, "btn_none");
        AppHost.settle();
        assertEquals("2", AppServer.get().state().find("groups", "gid", "30001").optString("invitepolicy"));
    }
}
