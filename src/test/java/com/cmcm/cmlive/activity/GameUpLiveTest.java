package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cmcm.user.login.SignInSteps;
import com.cmcm.view.ScrollPickerView;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** The game broadcast, from the home screen's uplive button (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class GameUpLiveTest {

    @Before
    public void setUp() throws Exception {
        new UpLiveStartTest().setUp();
    }

    /** The mode picker swiped to Game: start asks for the device's screen capture; refused, the page tells why and closes. */
    @Test
    public void aGameBroadcastAsksForTheScreenAndClosesWhenRefused() throws Exception {
        UpLiveActivity up = gameMode();
        // The system's consent page, which the click starts, is not followed: the device's own.
        AppHost.tap(AppHost.view(up, "txt_video_start_live"));
        AppHost.settle();
        assertEquals("2", AppServer.get().state().find("lives", "vid", up.getVideoId()).getString("vtype"));
        Intent capture = shadowOf(up).getNextStartedActivityForResult().intent;
        shadowOf(up).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(up.getString(R.string.live_game_screen_record_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
    }

    /** A new user's prepare page, its mode picker swiped to Game. */
    static UpLiveActivity gameMode() throws Exception {
        UpLiveActivity up = UpLiveStartTest.preparePage(UpLiveStartTest.home(SignInSteps.signUpByEmail("gil@example.com", "Gil")));
        swipeToMode(up, 2);
        return up;
    }

    /** The prepare page's mode picker swiped left, an item at a time, until the page is in the given mode. */
    static void swipeToMode(UpLiveActivity up, int videoType) {
        ScrollPickerView picker = (ScrollPickerView) AppHost.view(up, "view_month");
        for (int i = 0; i < 3 && up.videoType != videoType; i++) {
            long t = SystemClock.uptimeMillis();
            float y = picker.getHeight() / 2f;
            float x = picker.getWidth() - 10;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - picker.getItemWidth(), y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - picker.getItemWidth(), y, 0));
            AppHost.settle();
        }
        assertEquals(videoType, up.videoType);
    }
}
