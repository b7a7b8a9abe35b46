package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.activity.ChatFraUplive;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.whisper.view.WhisperDialogFra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The broadcaster writes to a viewer from the viewer's card, in the room's letters panel (Mira's device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class UpLiveLetterTest {

    /**
     * Mira broadcasts; Aiko, whom she doesn't follow, is counted into the live. Aiko's card (the broadcaster's video
     * room shows no viewers' heads: the test calls the room's head tap) shows Chat, which opens the panel on her
     * chat; Aiko's letter shows there, and Mira's answer reaches her. (The not-followed tip row that LetterMsg may
     * add after it is not asserted: its first-letter check races the letter's own storage.)
     */
    @Test
    public void aViewersCardOpensTheLettersPanelOnHerChatWhereHerLetterIsAnswered() throws Exception {
        new UpLiveStartTest().setUp();
        UpLiveActivity up = UpLiveStartTest.preparePage(SignInSteps.closeDialogs(AppHost.start()));
        AppHost.click(up, "txt_video_start_live");
        AudioSeatOthersTest.post("/message/videocount", "uid=10003&videoid=" + up.getVideoId());
        ChatFraUplive room = (ChatFraUplive) up.getSupportFragmentManager().findFragmentById(R.id.chat_uplive_fragment_container);
        room.showUserCard(new HeadIcon("10003", "Aiko", "", null, 2, 0), false);
        AppHost.settle();
        AppHost.click(up, "btn_letter");
        AppHost.settle();
        WhisperDialogFra panel = (WhisperDialogFra) room.getChildFragmentManager().findFragmentByTag("whisper_dialog");
        assertEquals(AppHost.screen(up), "Aiko", SignInSteps.text(up, "txt_peer_name"));
        // Aiko's letter shows in her chat.
        AudioSeatOthersTest.post("/converse/pushConverseData", "sid=10003&rid=10001&type=1&content=Hi+Mira");
        for (int i = 0; i < 10 && !AppHost.screen(up).contains("Hi Mira"); i++) {
            AppHost.settle();
        }
        assertTrue(AppHost.screen(up), AppHost.screen(up).contains("Hi Mira"));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(panel.getDialog().getWindow().getDecorView());
        AppHost.type(up, "edit_input", "Hello Aiko");
        AppHost.click(up, "txt_send");
        for (int i = 0; i < 10 && ShadowCMIMCore.heldFor("10003").isEmpty(); i++) {
            AppHost.settle();
        }
        assertTrue(ShadowCMIMCore.heldFor("10003").toString(), ShadowCMIMCore.heldFor("10003").toString().contains("Hello Aiko"));
    }
}
