package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.activity.ChatFraAudioWatchLive;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // The sign-in check names the social tabs (Social, Audio); Aiko's audio live is on air.
        AppServer.get().state().root().getJSONObject("signin_channels").put("social_navigation", new JSONArray("[31,34]"));
        AppServer.get().state().list("lives").put(new JSONObject().put("vid", "20009").put("userid", "10003").put("uname", "Aiko")
                .put("uface", "").put("status", "1").put("vtype", "10").put("watchnumber", "3").put("title", "Night radio")
                .put("videosource", "rtmp://127.0.0.1/live/20009").put("videocapture", ""));
        SignInSteps.device();
        AppHost.click(SignInSteps.signUpByEmail("ola@example.com", "Ola"), "guide_skip_layout");
        // The start asks for the check once the user has agreed to the usage terms: the next start.
        Activity home = AppHost.start();
        AppHost.settle();
        // The day's check-in is offered over the home: closed.
        AppHost.click(home, "check_in_close");
        AppHost.click(home, "home_tab_social_or_follow");
        LiveRoomViewerTest.tap(home, home.getString(R.string.audio_tab_title));
        LiveRoomViewerTest.tap(home, "Night radio");
        CMVideoPlayerActivity player = (CMVideoPlayerActivity) AppHost.follow(home);
        AppHost.settle();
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
