package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The viewer's card of the room's host (a class of its own: one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewerCardTest {
    @Rule
    public final TestRule device = LiveRoomViewerTest.deviceAndSignOut();

    @Test
    public void theHostsCardTakesAReport() throws Exception {
        Fragment room = LiveRoomViewerTest.openMirasLive("card@example.com");
        Activity a = room.getActivity();
        AppHost.click(a, "user_title");
        // The card of the room's host, then a report of them for a reason the app offers.
        assertEquals("Mira", SignInSteps.text(a, "anchor_name"));
        AppHost.click(a, "btn_report");
        String reason = a.getString(com.torrovex.cmvideo.chat.R.string.report_dialog_item_14);
        LiveRoomViewerTest.tap(a, reason);
        JSONObject report = AppServer.get().state().list("user_reports").getJSONObject(0);
        assertEquals("10001", report.getString("uid"));
        assertEquals(LiveRoomViewerTest.me().getString("uid"), report.getString("from_uid"));
        assertEquals(reason, report.getString("content"));
    }
}
