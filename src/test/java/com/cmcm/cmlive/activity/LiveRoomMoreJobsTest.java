package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatra.imutil.IMManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A viewer's further jobs in Mira's live room, signed in as seed user Tomas: the barrage, a PK and its scores. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomMoreJobsTest {

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    @Test
    public void aBarrageIsPaidAndCrossesTheRoom() throws Exception {
        Fragment room = LiveRoomChatTest.openMirasLive();
        AppHost.click(room.getActivity(), "layout_chat");
        AppHost.click(room.getActivity(), "danmaku_switch_checkbox");
        AppHost.type(room.getActivity(), "emoji_input_view", "Barrage for Mira");
        // What crosses the room's barrage lanes.
        java.util.List<View> crossed = new java.util.ArrayList<>();
        ViewGroup lanes = (ViewGroup) AppHost.view(room.getActivity(), "danmaku_container");
        for (int i = 0; i < lanes.getChildCount(); i++) {
            ((ViewGroup) lanes.getChildAt(i)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View lane, View item) {
                    crossed.add(item);
                }

                @Override
                public void onChildViewRemoved(View lane, View item) {
                }
            });
        }
        AppHost.click(room.getActivity(), "send_button");
        AppHost.settle();
        // Tomas's 1200 coins less the barrage's price.
        assertEquals(1190, AppServer.get().state().user("10002").optInt("gold"));
        assertTrue(AppHost.screen(room.getActivity()), LiveRoomChatTest.chatShown(room).contains("Barrage for Mira"));
        assertEquals("Barrage for Mira", ((TextView) crossed.get(0).findViewById(R.id.danmaku_msg)).getText().toString());
    }

    @Test
    public void aPkTheHostsBeginShowsInTheViewersRoom() throws Exception {
        Fragment room = LiveRoomChatTest.openMirasLive();
        // Aiko is on air too, and her app accepts Mira's PK invite.
        AppServer.get().state().find("lives", "vid", "20003").put("status", "1");
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/livePk/accept").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("tuid=10003&target=10001&accept=1".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // The room takes the PK's start 3 s after it arrives, and shows the two hosts.
        for (int i = 0; i < 3; i++) {
            AppHost.settle();
        }
        String screen = AppHost.screen(room.getActivity());
        assertEquals(screen, "Mira", SignInSteps.text(room.getActivity(), "pk_suserinfo_name"));
        assertEquals(screen, "Aiko", SignInSteps.text(room.getActivity(), "pk_yuserinfo_neam"));
        assertTrue(AppHost.view(room.getActivity(), "pk_yuserinfo_displayer").isShown());

        // Tomas's Heart (10 coins) for Mira counts for her side, in both rooms.
        com.cmcm.user.account.AccountManager.getInstance().updateGold(1200);
        AppHost.click(room.getActivity(), "gift_icon");
        LiveRoomViewerTest.tap(room.getActivity(), "10");
        AppHost.click(room.getActivity(), "gift_send_btn_grade");
        assertEquals(10, AppServer.get().state().list("pks").getJSONObject(1).getInt("a_score"));
        assertEquals("10", SignInSteps.text(room.getActivity(), "pk_snum"));
        assertEquals("0", SignInSteps.text(room.getActivity(), "pk_ynum"));
    }
}
