package com.calvatra.imutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ImTest {

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            AppHost.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user signs in as the sign-in ends (account, session, IM), with the server's session. */
    public static void signIn(String uid, String nickname) throws Exception {
        String session = "session-" + uid;
        AppServer.get().state().user(uid).put("token", session);
        AccountInfo account = new AccountInfo();
        account.userId = uid;
        account.nickname = nickname;
        account.createTime = 12;
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);
        SessionManager.getInstance().setToken(session);
        IMManager.instance().onUserLogin();
        await(() -> IMManager.instance().isAuthorized());
    }

    private final List<LetterMsg> received = new CopyOnWriteArrayList<>();
    private final Inbox inbox = new Inbox(received);

    /** Static state outlives a test (all tests share one sandbox): the next start has no account. */
    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
        AccountManager.getInstance().resetAccount();
        LetterDispatcher.getInstance().removeReceiver(inbox);
    }

    @Test
    public void aLetterSentOverImReachesItsReceiverWhenSheSignsInHere() throws Exception {
        LetterDispatcher.getInstance().addReceiver(inbox);

        signIn("10001", "Mira");
        UserInfo tomas = new UserInfo();
        tomas.userId = "10002";
        LetterMsg letter = LetterUtil.createLetterMsg(1, tomas);
        letter.content = "See you at eight";
        List<Message> sent = new CopyOnWriteArrayList<>();
        LetterDispatcher.getInstance().sendMessage(letter, tomas, new IMManager.ActionCallback() {
            @Override
            public void onSuccess(Message message) {
                sent.add(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        await(() -> !sent.isEmpty());
        assertTrue(received.isEmpty());

        IMManager.instance().onUserLogout();
        signIn("10002", "Tomas");
        await(() -> !received.isEmpty());
        assertEquals("See you at eight", received.get(0).content);
        assertEquals("10001", received.get(0).sid);
        assertEquals("10002", received.get(0).rid);
    }

    @Test
    public void aSavedImTokenTheServerNeverIssuedIsDroppedForANewOne() throws Exception {
        CMIMDelegate.getInstance().saveCMIMTokenToCache("10001", "token-of-another-server");
        signIn("10001", "Mira");
        String token = CMIMDelegate.getInstance().loadCMIMTokenFromCache("10001");
        assertNotNull(token);
        assertNotEquals("token-of-another-server", token);
    }

    public static final class Inbox implements LetterDispatcher.LetterReceiver {
        private final List<LetterMsg> letters;

        public Inbox(List<LetterMsg> letters) {
            this.letters = letters;
        }

        @Override
        public void onSendLetter(UserInfo user, SendLetterMessage msg) {
        }

        @Override
        public int onLetterMsg(LetterMsg msg) {
            letters.add(msg);
            return 1;
        }

        @Override
        public void onLetterRead(LetterMsg msg) {
        }

        @Override
        public int onSysMsg(LetterSysMsgContent content) {
            return 2;
        }

        @Override
        public int onNotificationMsg(BaseNotificationMsgContent content) {
            return 2;
        }

        @Override
        public int onGroupMsg(GroupMsg msg) {
            return 2;
        }

        @Override
        public int onChargePrize(ChargePrizeMsgContent message) {
            return 2;
        }

        @Override
        public int onSittingReward(SittingRewardMsgContent message) {
            return 2;
        }
    }
}
