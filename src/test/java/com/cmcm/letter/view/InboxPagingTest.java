package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.AppServer;

/** The inbox shows its conversations a page at a time: the next page loads at the list's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class InboxPagingTest {

    @Test
    public void aSignedInUsersInboxLoadsItsNextPageAtItsEnd() throws Exception {
        SignInSteps.device();
        // 35 users Mira follows write to her: her device keeps their conversations.
        Activity inbox = MessagesJobsTest.openInboxOnIm();
        for (int i = 0; i < 35; i++) {
            String uid = String.valueOf(11000 + i);
            AppServer.get().state().list("users").put(new JSONObject().put("uid", uid).put("nickname", "Pen friend " + i).put("level", "5"));
            AppServer.get().state().list("follows").put(new JSONObject().put("uid", "10001").put("fuid", uid));
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/converse/pushConverseData").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("sid=" + uid + "&rid=10001&type=1&content=Letter+" + i).getBytes("UTF-8"));
            assertEquals(200, post.getResponseCode());
        }
        for (int i = 0; i < 20 && !AppHost.screen(inbox).contains("Letter 34"); i++) {
            AppHost.settle();
        }
        // She signs out from the settings and signs in again with her phone number.
        Activity login = AccountSwitchLettersTest.signOut(inbox);
        Activity home = AccountSwitchLettersTest.signInByPhone(login, "10001", "2015550188", "Mira");
        assertEquals("10001", com.cmcm.user.account.AccountManager.getInstance().getUserId());
        // Her inbox shows the first page; scrolled to its end, it shows the rest.
        inbox = AppHost.click(home, "home_tab_message");
        RecyclerView rows = (RecyclerView) AppHost.view(inbox, "list_msg");
        for (int i = 0; i < 10 && !AppHost.screen(inbox).contains("Letter 34"); i++) {
            AppHost.settle();
        }
        int first = rows.getAdapter().getItemCount();
        // A page holds 30 conversations (and the inbox's entries above them).
        assertTrue("" + first, first >= 30 && first < 35);
        for (int i = 0; i < 10 && rows.getAdapter().getItemCount() == first; i++) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            AppHost.settle();
            rows.scrollBy(0, 10);
            AppHost.settle();
        }
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppHost.settle();
        assertTrue(AppHost.screen(inbox), rows.getAdapter().getItemCount() > first && AppHost.screen(inbox).contains("Letter 0"));
    }
}
