package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/**
 * A message in the user's own family chat reports her statement. A class of its own: the app keeps
 * the statement's expire_time for as long as its process runs, and a class's tests share one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class FamilyStatementTest {

    @Test
    public void aStatementInOnesOwnFamilyChatIsKeptAndNotSentAgainBeforeItsExpireTime() throws Exception {
        MessagesJobsTest.grantStorage();
        Activity home = MessagesJobsTest.startSignedIn();
        MessagesJobsTest.awaitIm();
        // Night singers is Mira's own family: the app's user info request at its start fills her prime_family_id.
        Activity chat = MessagesJobsTest.tap(MessagesJobsTest.openMyFamilies(home), "Night singers");
        AppHost.settle();
        for (String text : new String[] {"Hello family", "Still here"}) {
            AppHost.type(chat, "toolbox_et_message", text);
            AppHost.click(chat, "toolbox_btn_send");
            AppHost.settle();
        }
        // The first message's statement is kept; the second comes before its expire_time (the day's end).
        org.json.JSONArray statements = AppServer.get().state().list("family_statements");
        assertEquals(1, statements.length());
        assertEquals("30001", statements.getJSONObject(0).getString("family_id"));
        assertEquals("10001", statements.getJSONObject(0).getString("tuid"));
    }
}
