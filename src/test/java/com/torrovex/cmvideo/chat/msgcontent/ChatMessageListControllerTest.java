package com.torrovex.cmvideo.chat.msgcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveStatMsgContent;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.util.CommonInfoImpl;
import com.torrovex.cmvideo.chat.activity.CMRecyclerView;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageListControllerTest {

    private static ChatMessageListController controller() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        CMRecyclerView list = new CMRecyclerView(activity);
        list.setId(R.id.rlistview);
        root.addView(list);
        ChatMessageListController controller = new ChatMessageListController(activity);
        controller.initView(root);
        return controller;
    }

    private static JoinChatroomMsgContent join(String uid, String extra) throws Exception {
        String json = "{\"logo\":\"l\",\"name\":\"n\",\"uid\":\"" + uid + "\"" + extra + "}";
        return new JoinChatroomMsgContent(json.getBytes("UTF-8"));
    }

    @Test
    public void shownMessagesFilterUnknownTypesCollapseJoinsAndDropPlaceholders() throws Exception {
        ChatMessageListController controller = controller();
        List<MessageContent> shown = controller.adapter.messages;
        assertEquals(4, shown.size());
        assertTrue(shown.get(0) instanceof BlankMessageContent);

        controller.addMessage(new LiveStatMsgContent("{}".getBytes("UTF-8")));
        controller.addMessage(TextMessage.obtain("not a room message"));
        assertEquals(4, shown.size());

        // a plain join replaces the plain join before it; a nearby join is kept
        controller.addMessage(join("a", ""));
        JoinChatroomMsgContent b = join("b", "");
        controller.addMessage(b);
        JoinChatroomMsgContent nearby = join("c", ",\"is_nearby\":1");
        controller.addMessage(nearby);
        assertEquals(6, shown.size());
        assertSame(b, shown.get(4));

        // five added and eight rows: the four placeholders go
        controller.addMessage(new ChatMsgContent("n", "l", "hi", "u1"));
        assertEquals(7, shown.size());
        controller.addMessage(new ChatMsgContent("n", "l", "hello", "u1"));
        assertEquals(4, shown.size());
        assertSame(b, shown.get(0));
        assertSame(nearby, shown.get(1));
    }

    @Test
    public void aListOfFiveHundredDropsItsOldestHalfBeforeTheNextBatch() {
        ChatMessageListController controller = controller();
        ArrayList<MessageContent> batch = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            batch.add(new ChatMsgContent("n", "l", "m" + i, "u" + i));
        }
        controller.addMessages(batch);
        // the placeholders are gone, so these 500 fill the list
        assertEquals(500, controller.adapter.messages.size());

        ChatMsgContent last = new ChatMsgContent("n", "l", "last", "u");
        controller.addMessage(last);
        assertEquals(251, controller.adapter.messages.size());
        assertSame(batch.get(250), controller.adapter.messages.get(0));
        assertSame(last, controller.adapter.messages.get(250));
    }
}
