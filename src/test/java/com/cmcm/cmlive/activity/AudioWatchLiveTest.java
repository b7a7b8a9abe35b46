package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.activity.ChatFraAudioWatchLive;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** The viewer's audio room, from the social tab's audio list (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB") // a user in the US gets the follow page in the social tab's place, once the country is set
public class AudioWatchLiveTest {

    /**
     * The server's audio lives list in the social tab; one opens its audio room, whose controls show (the message input
     * at its foot), whose chat shows others' lines and the viewer's own, and whose close leaves.
     */
    @Test
    public void anAudioLiveOpensFromTheSocialTabsAudioListAndTheViewerChats() throws Exception {
        CMVideoPlayerActivity player = AudioSeatTest.openAikosAudioRoom("ola@example.com", "Ola");
        CMVideoPlayerFragment page = player.currentFragment;
        Fragment room = page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());
        assertTrue(String.valueOf(room), room instanceof ChatFraAudioWatchLive);
        String screen = AppHost.screen(player);
        assertTrue(screen, screen.contains("user_title: Aiko") && screen.contains("audio_live_title: Night radio"));
        for (String control : new String[] {"img_user_head", "audio_audience_list", "img_close", "scrollView_linearlayout"}) {
            View view = AppHost.view(player, control);
            assertTrue(control + "\n" + screen, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }

        // The room's chat: another viewer's line reaches the list.
        String me = AppServer.get().state().find("users", "nickname", "Ola").getString("uid");
        for (int i = 0; i < 10 && !ShadowCMIMCore.roomMembers("20009").contains(me); i++) {
            AppHost.settle();
        }
        ShadowCMIMCore.pushToRoom("10002", "20009", new ChatMsgContent("Tomas", "", "Good evening", "10002").createTxtMsgFromChatMsg());
        for (int i = 0; i < 5 && !LiveRoomChatTest.chatShown(room).contains("Good evening"); i++) {
            AppHost.settle();
        }
        assertTrue(AppHost.screen(player), LiveRoomChatTest.chatShown(room).contains("Good evening"));
        // Every control shows with a size and a word; the message input lies at the room's foot, on the screen.
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(room);
        // The bottom entries lie at the chat list's foot: none covers its first row.
        android.graphics.Rect row = new android.graphics.Rect();
        ((android.view.ViewGroup) AppHost.view(player, "scrollView_linearlayout")).getChildAt(0).getGlobalVisibleRect(row);
        java.util.List<View> entries = new java.util.ArrayList<>();
        LiveRoomChatTest.controls(AppHost.view(player, "layout_bottom_entry"), entries);
        assertTrue(!entries.isEmpty());
        for (View entry : entries) {
            android.graphics.Rect box = new android.graphics.Rect();
            entry.getGlobalVisibleRect(box);
            assertTrue(row + " " + box + " " + LiveRoomChatTest.word(entry), !android.graphics.Rect.intersects(row, box));
        }
        View input = AppHost.view(player, "input_view_container");
        int[] at = new int[2];
        input.getLocationOnScreen(at);
        assertEquals(room.getView().getHeight(), input.getBottom());
        assertTrue(input.getHeight() > 0 && at[1] + input.getHeight() <= player.getWindow().getDecorView().getHeight());

        // The viewer's own line, sent from the input, shows in the list.
        AppHost.type(player, "emoji_input_view", "Lovely voice");
        AppHost.click(player, "send_button");
        for (int i = 0; i < 5 && !LiveRoomChatTest.chatShown(room).contains("Lovely voice"); i++) {
            AppHost.settle();
        }
        assertTrue(AppHost.screen(player), LiveRoomChatTest.chatShown(room).contains("Lovely voice"));

        AppHost.click(player, "img_close");
        assertTrue(player.isFinishing());
    }
}
