package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The broadcaster writes to a viewer from the viewer's card, in the room's letters panel (Mira's device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class UpLiveLetterTest {

    /**
     * Mira broadcasts; Aiko, whom she doesn't follow, enters: her head shows in the room, and her card's letter button
     * opens the panel on her chat. Aiko's letter shows there with the not-followed tip under it; Mira's answer reaches her.
     * Back lists her conversation, whose row opens her chat again; close closes the panel.
     */
    @Test
    public void aViewersCardOpensTheLettersPanelOnHerChatWhereHerLetterIsAnswered() throws Exception {
        new UpLiveStartTest().setUp();
        UpLiveActivity up = UpLiveStartTest.preparePage(SignInSteps.closeDialogs(AppHost.start()));
        AppHost.click(up, "txt_video_start_live");
        for (int i = 0; i < 10 && !ShadowCMIMCore.roomMembers(up.getVideoId()).contains("10001"); i++) {
            AppHost.settle();
        }
        // Aiko's app counts her into the live: her head shows in the room, and a finger on it opens her card.
        AudioSeatOthersTest.post("/message/videocount", "uid=10003&videoid=" + up.getVideoId());
        RecyclerView heads = (RecyclerView) AppHost.view(up, "chat_head_list");
        for (int i = 0; i < 10 && heads.getChildCount() == 0; i++) {
            AppHost.settle();
        }
        AppHost.tap(AppHost.shown(up, "Aiko"));
        AppHost.settle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(AppHost.screen(up), "Aiko", SignInSteps.text(up, "anchor_name"));
        AppHost.tap(AppHost.view(up, "btn_letter"));
        AppHost.settle();
        assertFalse(card.isShowing());
        assertEquals(AppHost.screen(up), "Aiko", SignInSteps.text(up, "txt_peer_name"));
        // Aiko's letter shows in her chat, the not-followed tip under it.
        AudioSeatOthersTest.post("/converse/pushConverseData", "sid=10003&rid=10001&type=1&content=Hi+Mira");
        String tip = up.getString(R.string.letter_chat_tip_all);
        for (int i = 0; i < 10 && !AppHost.screen(up).contains(tip); i++) {
            AppHost.settle();
        }
        int[] letter = new int[2];
        int[] under = new int[2];
        AppHost.shown(up, "Hi Mira").getLocationOnScreen(letter);
        AppHost.shown(up, tip).getLocationOnScreen(under);
        assertTrue(AppHost.screen(up), under[1] > letter[1]);
        Dialog panel = ShadowDialog.getLatestDialog();
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(panel.getWindow().getDecorView());
        // Mira's answer reaches Aiko.
        AppHost.type(up, "edit_input", "Hello Aiko");
        AppHost.tap(AppHost.view(up, "txt_send"));
        for (int i = 0; i < 10 && ShadowCMIMCore.heldFor("10003").isEmpty(); i++) {
            AppHost.settle();
        }
        assertTrue(ShadowCMIMCore.heldFor("10003").toString(), ShadowCMIMCore.heldFor("10003").toString().contains("Hello Aiko"));
        // The panel's other controls take a finger too: the follow hint, the gift entry and follow.
        for (String id : new String[] {"layout_follow_hint", "container_func_entry0", "btn_follow"}) {
            AppHost.tap(AppHost.view(up, id));
        }
        // Back shows the conversation list with Aiko's row, which opens her chat again; close closes the panel.
        AppHost.tap(AppHost.view(up, "img_back"));
        AppHost.settle();
        View row = AppHost.shown(up, "Aiko");
        assertEquals(AppHost.screen(up), AppHost.view(up, "list_conversation"), row.getParent());
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(panel.getWindow().getDecorView());
        AppHost.tap(row);
        AppHost.settle();
        assertEquals(AppHost.screen(up), "Aiko", SignInSteps.text(up, "txt_peer_name"));
        AppHost.tap(AppHost.view(up, "img_close"));
        AppHost.settle();
        assertFalse(panel.isShowing());
    }
}
