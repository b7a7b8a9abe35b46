package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

/** The viewer's seats in an audio room (one signed-up account per process), on a device in Britain: a user in the US gets the follow page in the social tab's place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class AudioSeatTest {

    /**
     * The mic entry takes a free seat on the server once the microphone is allowed and seats the viewer there, and
     * the call connects in the live's Zego room; the viewer leaves the seat from its sheet and the server frees it.
     */
    @Test
    public void aViewerTakesTheFirstFreeSeatFromTheMicEntry() throws Exception {
        CMVideoPlayerActivity player = openAikosAudioRoom("sam@example.com", "Sam");

        // The bottom bar's mic entry (worded Chat) asks for the first free seat; the host's seat 0 is never asked for.
        // The microphone not yet allowed, the tap asks for it and takes no seat; a refusal leaves it so, and the grant
        // takes the seat tapped.
        String me = AppServer.get().state().find("users", "nickname", "Sam").getString("uid");
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(mic);
        LiveRoomViewerTest.tap(player, player.getString(R.string.entry_chat));
        AppHost.settle();
        assertEquals(4, shadowOf(player).getLastRequestedPermission().requestCode);
        player.onRequestPermissionsResult(4, mic, new int[] {PackageManager.PERMISSION_DENIED});
        AppHost.settle();
        assertNull(AppServer.get().state().find("audio_seats", "uid", me));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(mic);
        player.onRequestPermissionsResult(4, mic, new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        JSONObject taken = AppServer.get().state().find("audio_seats", "uid", me);
        assertTrue(String.valueOf(taken), taken != null && "20009".equals(taken.getString("roomid")) && "1".equals(taken.getString("position")));
        // The viewer shows on the seat; the call connects: the viewer speaks in the live's Zego room.
        ViewGroup grid = (ViewGroup) AppHost.view(player, "vcall_audience_gridview");
        assertEquals("Sam", ((TextView) grid.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(java.util.Collections.singletonList(me), ZegoLiveRoom.publishers("20009"));

        // A tap on another free seat, while seated: the app says so and asks for no second seat.
        View seat = grid.getChildAt(1).findViewById(R.id.vcall_small_mask_head_icon);
        assertTrue(AppHost.screen(player), seat.isShown() && seat.getWidth() > 0 && seat.getHeight() > 0);
        AppHost.tap(seat);
        AppHost.settle();
        assertEquals(player.getString(R.string.audio_vcall_vcalling), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppServer.get().state().list("audio_seats").length());

        // A tap on the viewer's own seat opens its sheet, whose controls have a size and a word; leaving the seat gives
        // it back on the server and frees it in the room.
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.vcall_small_mask_head_icon));
        AppHost.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        List<View> controls = new ArrayList<>();
        LiveRoomChatTest.controls(sheet.getWindow().getDecorView(), controls);
        for (View control : controls) {
            assertTrue(String.valueOf(control), control.getHeight() > 0 && control.getWidth() > 0 && LiveRoomChatTest.word(control) != null);
        }
        AppHost.tap(sheet.findViewById(R.id.layout_quit));
        AppHost.settle();
        assertNull(AppServer.get().state().find("audio_seats", "uid", me));
        assertEquals("", ((TextView) grid.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertTrue(ZegoLiveRoom.publishers("20009").isEmpty());
    }

    /** A new user opens Aiko's audio live (the seed's 20009, its seat room too) from the social tab's audio list. */
    static CMVideoPlayerActivity openAikosAudioRoom(String email, String name) throws Exception {
        // The device, with its microphone and cameras granted (the call's client opens a camera).
        new UpLiveStartTest().setUp();
        com.cmcm.user.personal.MePageTest.skipGuide(SignInSteps.signUpByEmail(email, name));
        // The sign-in check's social tabs, kept for the next start.
        for (int i = 0; i < 10 && ServiceConfigManager.getInstance(RuntimeEnvironment.getApplication()).getString("order_of_social", "").isEmpty(); i++) {
            AppHost.settle();
        }
        Activity home = AppHost.start();
        AppHost.settle();
        SignInSteps.closeDialogs(home);
        AppHost.click(home, "home_tab_social_or_follow");
        for (int i = 0; i < 10 && LiveRoomViewerTest.shown(home.getWindow().getDecorView(), home.getString(R.string.audio_tab_title)) == null; i++) {
            AppHost.settle();
        }
        LiveRoomViewerTest.tap(home, home.getString(R.string.audio_tab_title));
        LiveRoomViewerTest.tap(home, "Night radio");
        CMVideoPlayerActivity player = (CMVideoPlayerActivity) AppHost.follow(home);
        AppHost.settle();
        return player;
    }
}
