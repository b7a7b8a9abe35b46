package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.cmlive.activity.dialog.AudioFansDialog;
import com.cmcm.cmlive.activity.fragment.UpLiveEndFragment;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.view.ScrollPickerView;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The audio broadcast, from the home screen's uplive button (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class AudioUpLiveTest {

    @Before
    public void setUp() {
        new UpLiveStartTest().setUp();
    }

    /** A new user signs up and swipes the prepare page's mode picker to Audio. */
    static UpLiveActivity audioPreparePage(String email, String name) throws Exception {
        UpLiveActivity up = UpLiveStartTest.preparePage(UpLiveStartTest.home(SignInSteps.signUpByEmail(email, name)));
        ScrollPickerView picker = (ScrollPickerView) AppHost.view(up, "view_month");
        long t = SystemClock.uptimeMillis();
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10 + picker.getItemWidth(), y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10 + picker.getItemWidth(), y, 0));
        AppHost.settle();
        return up;
    }

    /**
     * The prepare page's mode picker swiped to Audio; start opens the audio room, which goes on air in Zego's
     * in-process room and makes its seats control from the live's info, which shows a viewer seated there; a viewer's gift raises the room's coin count, the audience list opens, and close stops the live on the
     * end page.
     */
    @Test
    public void anAudioBroadcastGoesOnAirTakesGiftsAndClosesOnItsEndPage() throws Exception {
        UpLiveActivity up = audioPreparePage("ada@example.com", "Ada");
        assertEquals(10, up.videoType);

        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();
        JSONObject live = AppServer.get().state().find("lives", "vid", up.getVideoId());
        assertEquals("10", live.getString("vtype"));
        assertEquals(4, up.sdkType);
        // The audio room shows; its recorder's start completes in Zego's room and the live is on air on the server.
        assertTrue(AppHost.screen(up), AppHost.view(up, "audio_back").isShown() && AppHost.screen(up).contains("user_title: Ada"));
        assertEquals("1", AppServer.get().state().find("lives", "vid", up.getVideoId()).getString("status"));
        // The room loads the live's info and makes its seats control from it: the seats show.
        int seatsId = up.getResources().getIdentifier("vcall_audience_gridview", "id", up.getPackageName());
        for (int i = 0; i < 10 && up.findViewById(seatsId) == null; i++) {
            AppHost.settle(); // the live's info comes with the room's own requests
        }
        android.widget.GridView seats = (android.widget.GridView) AppHost.view(up, "vcall_audience_gridview");
        assertTrue(AppHost.screen(up), seats.isShown() && seats.getChildCount() > 0);
        // A viewer's app takes a seat in her room: the host's room shows him there; he leaves and the seat is free.
        AudioSeatOthersTest.post("/audioBeam/online", "tuid=10002&roomid=" + up.getVideoId() + "&position=1");
        assertEquals(AppHost.screen(up), "Tomas", ((TextView) seats.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        AudioSeatOthersTest.post("/audioBeam/outline", "tuid=10002&roomid=" + up.getVideoId() + "&position=1&muid=10002");
        assertEquals("", ((TextView) seats.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // The top bar's coins, stars, viewers, invite, share, events, rank, bonus and official head have a size and a word.
        for (String id : new String[] {"kcoin_container", "star_num", "friend_count", "txt_invite", "top_share", "promotion_img",
                "leader_board_flash_view", "task_bonus_layout", "img_official_head_new"}) {
            View control = AppHost.view(up, id);
            assertTrue(id, control.isShown() && control.getHeight() > 0 && LiveRoomChatTest.word(control) != null);
        }

        // Every control of the room shows with a size and a word; the message input lies at the room's foot.
        android.support.v4.app.Fragment room = up.getSupportFragmentManager().findFragmentById(R.id.chat_uplive_fragment_container);
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(room);
        View input = AppHost.view(up, "input_view_container");
        assertTrue(input.getHeight() > 0 && input.getBottom() == room.getView().getHeight());

        // A viewer's gift, as the server tells the room: the host's coin count grows.
        String me = AccountManager.getInstance().getUserId();
        ShadowCMIMCore.pushToRoom("10002", up.getVideoId(), "app:giftmsgcontent", new JSONObject().put("name", "Tomas")
                .put("logo", "").put("uid", "10002").put("param1", "").put("param2", "Heart").put("gift_id", "2").put("type", 1)
                .put("gold", "10").put("giftcount", 1).put("orderstamp", "1").put("totalDiamond", "10").put("rUid", me)
                .put("rName", "Ada").toString());
        AppHost.settle();
        assertTrue(AppHost.screen(up), AppHost.screen(up).contains("diamond_tv: 10"));
        AppHost.click(up, "audio_audience_list");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioFansDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.click(up, "img_close");
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertTrue(up.getSupportFragmentManager().findFragmentById(R.id.layout_uplive_end) instanceof UpLiveEndFragment);
        assertEquals("2", AppServer.get().state().find("lives", "vid", up.getVideoId()).getString("status"));
    }
}
