package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.calvatra.imutil.IMManager;
import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A viewer's further jobs in Mira's live room, signed in as seed user Tomas: the barrage. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomMoreJobsTest {

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    @Test
    public void aBarrageIsPaidAndShownInTheRoom() throws Exception {
        Fragment room = LiveRoomChatTest.openMirasLive();
        AppHost.click(room.getActivity(), "layout_chat");
        AppHost.click(room.getActivity(), "danmaku_switch_checkbox");
        AppHost.type(room.getActivity(), "emoji_input_view", "Barrage for Mira");
        AppHost.click(room.getActivity(), "send_button");
        AppHost.settle();
        // Tomas's 1200 coins less the barrage's price.
        assertEquals(1190, AppServer.get().state().user("10002").optInt("gold"));
        assertTrue(AppHost.screen(room.getActivity()), LiveRoomChatTest.chatShown(room).contains("Barrage for Mira"));
    }

}
