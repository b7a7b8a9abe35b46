package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.util.LetterDispatcher;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Tomas, a member, signs in here: the family's message reaches him.
        List<GroupMsg> received = new CopyOnWriteArrayList<>();
        LetterDispatcher.LetterReceiver members = (LetterDispatcher.LetterReceiver) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {LetterDispatcher.LetterReceiver.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGroupMsg")) {
                        received.add((GroupMsg) args[0]);
                    } else if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    return method.getReturnType() == int.class ? 2 : null;
                });
        LetterDispatcher.getInstance().addReceiver(members);
        com.calvatra.imutil.IMManager.instance().onUserLogout();
        com.calvatra.imutil.ImTest.signIn("10002", "Tomas");
        for (int i = 0; i < 20 && received.isEmpty(); i++) {
            AppHost.settle();
        }
        LetterDispatcher.getInstance().removeReceiver(members);
        com.calvatra.imutil.IMManager.instance().onUserLogout();
        com.cmcm.user.account.AccountManager.getInstance().resetAccount();
        assertEquals("10001", received.get(0).sid);
        assertEquals("30001", received.get(0).gid);
        assertEquals("Hello family", received.get(0).content);
    }
}
