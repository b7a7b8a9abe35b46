package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** A message the user sends from the family chat reaches the family's other members over IM; one in her own family reports her statement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class FamilyMessageSendTest {

    @Test
    public void aMessageSentInTheFamilyChatReachesTheMembers() throws Exception {
        MessagesJobsTest.grantStorage();
        Activity home = MessagesJobsTest.startSignedIn();
        MessagesJobsTest.awaitIm();
        Activity chat = MessagesJobsTest.tap(MessagesJobsTest.openMyFamilies(home), "Night singers");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        AppHost.settle();
        AppHost.type(chat, "toolbox_et_message", "Hello family");
        AppHost.click(chat, "toolbox_btn_send");
        for (int i = 0; i < 20 && !LetterDispatcher.getInstance().pendingMsgs.isEmpty(); i++) {
            AppHost.settle();
        }
        assertTrue(LetterDispatcher.getInstance().pendingMsgs.isEmpty());
        // The family's message reaches Tomas, a member, over IM.
        String held = PhotoLetterTest.heldForTomas();
        assertTrue(held, held.contains("Hello family") && held.contains("30001"));
    }

    @Test
    public void aStatementInOnesOwnFamilyChatIsKeptAndNotSentAgainBeforeItsExpireTime() throws Exception {
        MessagesJobsTest.grantStorage();
        Activity home = MessagesJobsTest.startSignedIn();
        MessagesJobsTest.awaitIm();
        // Night singers is Mira's own family, as her sign-in's prime_family_id names it.
        AccountManager.getInstance().getCurrentAccount().primeFamilyId = "30001";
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
