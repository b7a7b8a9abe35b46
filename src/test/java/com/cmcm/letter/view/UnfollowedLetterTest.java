package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A letter from someone not followed, in a process of its own: the inbox's presenter and notices keep other tests' rows. */
@RunWith(RobolectricTestRunner.class)
public class UnfollowedLetterTest {

    @Test
    public void aLetterFromSomeoneNotFollowedIsFoldedAndOpensFromItsEntry() throws Exception {
        Activity home = MessagesJobsTest.openInboxOnIm();
        // Aiko, whom Mira doesn't follow, writes to her; the server hands it on over IM.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/converse/pushConverseData").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("sid=10003&rid=10001&type=1&content=Hi+from+Aiko".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // The user scrolls the inbox down to the entry (earlier conversations may come first).
        MessagesJobsTest.scrollTo(home, "Users you have not follow");
        assertTrue(AppHost.screen(home), AppHost.screen(home).contains("Users you have not follow") && !AppHost.screen(home).contains("Aiko"));
        Activity folded = MessagesJobsTest.clickRow(home, "Users you have not follow");
        for (int i = 0; i < 10 && !AppHost.screen(folded).contains("Hi from Aiko"); i++) {
            AppHost.settle();
        }
        assertEquals("UnFolMsgActivity", folded.getClass().getSimpleName());
        assertTrue(AppHost.screen(folded), AppHost.screen(folded).contains("Aiko") && AppHost.screen(folded).contains("Hi from Aiko"));
        Activity chat = MessagesJobsTest.clickRow(folded, "Aiko");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("Aiko"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }
}
