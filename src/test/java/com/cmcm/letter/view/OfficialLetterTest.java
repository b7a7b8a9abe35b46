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

    /** Opening the system account's chat takes down its letter notification, not the store's. */
    @Test
    public void openingTheSystemChatKeepsTheStoresNotification() throws Exception {
        Activity home = MessagesJobsTest.openInboxOnIm();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(5)); // past the quiet time after install
        for (String sid : new String[] {"1", com.cmcm.letter.Presenter.util.MessageConst.TYPE_STORE}) {
            com.cmcm.letter.data.UserInfo sender = new com.cmcm.letter.data.UserInfo();
            sender.userId = sid;
            com.cmcm.notification.NotificationCommon.showLetterNotification(1, "Letter", "Hello from " + sid, sender, 1, 0, "");
        }
        com.cmcm.cmim.ShadowCMIMCore.pushToUser("1", "10001", new com.cmcm.letter.message.rong.LetterSysMsgContent("1", 1,
                String.valueOf(System.currentTimeMillis()), 1, "Your level is up", "", "", 1, 1));
        MessagesJobsTest.scrollTo(home, "Your level is up");
        assertEquals("LetterChatAct", MessagesJobsTest.clickRow(home, "Your level is up").getClass().getSimpleName());
        android.app.NotificationManager manager = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, org.robolectric.Shadows.shadowOf(manager).size());
        assertTrue(org.robolectric.Shadows.shadowOf(manager).getNotification(2001) != null); // the store's: ids 2000 and 2001 go to the senders in turn
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }
}
