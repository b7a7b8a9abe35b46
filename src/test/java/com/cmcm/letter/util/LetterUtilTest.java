package com.cmcm.letter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calvatra.immsgmodel.VideoMessage;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.GroupTxtMsgContent;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CommonInfoImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetterUtilTest {

    @Test
    public void storedMessagesBecomeRowsOnTheSenderSide() {
        AccountInfo me = new AccountInfo();
        me.userId = "me";
        me.face = "my-face";
        UserInfo friend = new UserInfo();
        friend.userId = "f1";
        friend.userNickName = "Friend";
        friend.icon = "f-face";
        friend.index = 4;
        Map<String, UserInfo> users = new HashMap<>();
        users.put("f1", friend);

        BaseMessage in = new BaseMessage();
        in.sendOrReceive = 2;
        in.friendId = "f1";
        in.type = 6;
        in.msgOnlineTime = 77L;
        in.extra1 = "{\"type\":3,\"type_rect_img_text\":{\"title\":\"T\",\"image\":\"pic\"}}";
        LetterChatInfo row = LetterUtil.buildChatInfo(in, friend, users, me);
        assertEquals(1, row.postionType);
        assertEquals("f1", row.sid);
        assertEquals("me", row.rid);
        assertEquals("f-face", row.face);
        assertEquals("Friend", row.uname);
        assertEquals(4, row.index);
        assertEquals(77L, row.msgId);
        assertEquals("T", row.rectImageAndText.title);
        assertEquals("pic", row.rectImageAndText.image);

        BaseMessage out = new BaseMessage();
        out.sendOrReceive = 1;
        out.type = 1;
        out.msgText = "hi";
        row = LetterUtil.buildChatInfo(out, friend, users, me);
        assertEquals(0, row.postionType);
        assertEquals("me", row.sid);
        assertEquals("f1", row.rid);
        assertEquals("my-face", row.face);
        assertEquals("hi", row.content);
        assertNull(row.rectImageAndText);

        assertNull(LetterUtil.buildChatInfo(null, friend, users, me));
    }

    @Test
    public void sendFailureCodesGiveATipNoTipOrNull() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.letter_chat_send_fail_network), LetterUtil.getSendFailTip(257));
        assertEquals(app.getString(R.string.letter_chat_send_fail_block_others), LetterUtil.getSendFailTip(273));
        assertEquals(app.getString(R.string.more_strange_3), LetterUtil.getSendFailTip(279));
        assertEquals("", LetterUtil.getSendFailTip(261));
        assertEquals("", LetterUtil.getSendFailTip(281));
        assertNull(LetterUtil.getSendFailTip(260));
    }

    @Test
    public void onlyVideoCapableLetterAndGroupTypesAreWrapped() {
        LetterTxtMsgContent letter = new LetterTxtMsgContent();
        letter.letterMsg.type = 14;
        VideoMessage wrapped = (VideoMessage) LetterUtil.wrapVideoMessage(letter);
        assertSame(letter, wrapped.getMsg());
        letter.letterMsg.type = 1;
        assertSame(letter, LetterUtil.wrapVideoMessage(letter));

        GroupTxtMsgContent group = new GroupTxtMsgContent();
        group.groupMsg.type = 1048597;
        assertTrue(LetterUtil.wrapVideoMessage(group) instanceof VideoMessage);
        group.groupMsg.type = 1048586;
        assertSame(group, LetterUtil.wrapVideoMessage(group));
    }

    @Test
    public void letterAndGroupMessagesAreToldApartByTheGroupBit() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
        UserInfo target = new UserInfo();
        target.userId = "t1";
        LetterMsg letter = LetterUtil.createLetterMsg(1, target);
        assertEquals(AccountManager.getInstance().getCurrentAccount().userId, letter.sid);
        assertEquals("t1", letter.rid);
        assertEquals(String.valueOf(letter.localTime), letter.time);
        GroupMsg group = LetterUtil.createGroupMsg(0x100000 | 1, target, true, null);
        assertEquals("t1", group.gid);
        assertEquals("t1", group.rid);

        try {
            LetterUtil.createLetterMsg(0x100000 | 1, target);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            LetterUtil.createGroupMsg(1, target, false, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
