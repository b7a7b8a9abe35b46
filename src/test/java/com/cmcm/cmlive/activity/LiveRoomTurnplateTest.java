package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The room's turnplate, from the gift panel (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTurnplateTest {

    @Before
    public void setUp() {
        new LiveRoomViewerTest().device();
    }

    /** The room loads the server's plate; the panel's turnplate entry opens it, and a spin takes coins and pays the host. */
    @Test
    public void aViewerSpinsTheTurnplateWithCoins() throws Exception {
        Fragment room = LiveRoomViewerTest.openMirasLive("plate@example.com");
        Activity a = room.getActivity();
        AppHost.click(a, "gift_icon");
        LiveRoomViewerTest.tap(a, a.getString(com.cmcm.livesdk.R.string.lucky_turnplate));
        Fragment plate = room.getChildFragmentManager().findFragmentByTag("plate");
        assertTrue(AppHost.screen(a), plate instanceof TurnplateFragment && plate.isResumed());

        LiveRoomViewerTest.me().put("gold", "50");
        AccountManager.getInstance().updateGold(50);
        LiveRoomViewerTest.tap(a, a.getString(com.cmcm.livesdk.R.string.turnplate_play_1));
        assertEquals("40", LiveRoomViewerTest.me().getString("gold"));
        int diamonds = AppServer.get().state().user("10001").optInt("diamond");
        assertTrue(String.valueOf(diamonds), diamonds == 1 || diamonds == 10 || diamonds == 100);

        // The plate opened again names its last winners: Vera, with the gift she won. The plate has no close of
        // its own (its root takes every touch and does nothing); its rank entry leaves it: the room hides the
        // plate and, the page's address given, brings back the gift panel (onOpenPage, onTurnplateClosed).
        AppHost.click(a, "img_close");
        AppHost.click(a, "layout_rank");
        assertTrue(AppHost.screen(a), room.getChildFragmentManager().findFragmentByTag("plate") == null);
        LiveRoomViewerTest.tap(a, a.getString(com.cmcm.livesdk.R.string.lucky_turnplate));
        android.view.View winner = ((android.widget.AdapterViewFlipper) room.getChildFragmentManager().findFragmentByTag("plate").getView()
                .findViewById(com.cmcm.livesdk.R.id.txt_msg_content)).getCurrentView();
        assertEquals("Vera", ((android.widget.TextView) winner.findViewById(com.cmcm.livesdk.R.id.name)).getText().toString());
        String gift = diamonds == 1 ? "Rose" : diamonds == 10 ? "Heart" : "Crown";
        assertEquals(gift + " 1", ((android.widget.TextView) winner.findViewById(com.cmcm.livesdk.R.id.content)).getText().toString());
    }
}
