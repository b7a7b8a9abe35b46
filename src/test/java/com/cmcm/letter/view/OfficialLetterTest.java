package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An official account's letter (a system letter) is listed in the inbox and opens in its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class OfficialLetterTest {

    @Test
    public void aSystemLetterIsListedUnderItsSenderAndOpens() throws Exception {
        Activity home = MessagesJobsTest.openInboxOnIm();
        // The server's system account (sid 1) writes to Mira over IM.
        com.cmcm.cmim.ShadowCMIMCore.pushToUser("1", "10001", new com.cmcm.letter.message.rong.LetterSysMsgContent("1", 1,
                String.valueOf(System.currentTimeMillis()), 1, "Your level is up", "", "", 1, 1));
        MessagesJobsTest.scrollTo(home, "Your level is up");
        assertTrue(AppHost.screen(home), AppHost.screen(home).contains("System message") && AppHost.screen(home).contains("Your level is up"));
        Activity chat = MessagesJobsTest.clickRow(home, "Your level is up");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        // The user scrolls up from the chat's last row (the sender's card) to the letter.
        for (int i = 0; i < 10 && !AppHost.screen(chat).contains("Your level is up"); i++) {
            ((android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview")).scrollToPosition(1);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("System message") && AppHost.screen(chat).contains("Your level is up"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }
}
