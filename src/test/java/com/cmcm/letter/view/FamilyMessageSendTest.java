package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.letter.util.LetterDispatcher;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** A message the user sends from the family chat reaches the family's other members over IM. */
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
}
