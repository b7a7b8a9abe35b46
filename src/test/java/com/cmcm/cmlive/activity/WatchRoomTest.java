package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.torrovex.cmvideo.chat.activity.ChatFraReplay;
import com.torrovex.cmvideo.chat.activity.ChatFraWatchLive;
import com.torrovex.cmvideo.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchRoomTest {

    /** The player page that the app's launch opens for a video of the server's JSON. */
    private static CMVideoPlayerFragment open(String vid, String uid, String name, int status, String source) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject();
        json.put("vid", vid);
        json.put("userid", uid);
        json.put("uname", name);
        json.put("status", status);
        json.put("videosource", source);
        CMVideoPlayerFragment.launch(app, VideoDataInfo.fromJson(json), null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CMVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        CMVideoPlayerActivity activity = Robolectric.buildActivity(CMVideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.currentFragment;
    }

    @Test
    public void aLiveOpensTheWatchRoomWithTheHostsName() throws Exception {
        CMVideoPlayerFragment page = open("15000001", "2000001", "Host Anna", 1, "rtmp://live.example.invalid/live/15000001");
        assertNotNull(page);
        assertEquals("15000001", page.videoInfo.vid);
        Fragment room = page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());
        assertTrue(room instanceof ChatFraWatchLive);
        assertTrue(room.isResumed());
        TextView name = room.getView().findViewById(R.id.anchor_nickname);
        assertEquals("Host Anna", name.getText().toString());
        assertNotNull(room.getView().findViewById(R.id.scrollView_linearlayout));
        // The gold gift entry's (114) countdown ring lies in its own view, hidden until the entry is tapped.
        View ring = room.getView().findViewById(R.id.value_1_gold_gift_countdown);
        assertNotNull(ring);
        assertEquals(View.GONE, ring.getVisibility());
        // A drag of the chat list shows the first recharge's tip (it points at that entry, 113) with its words.
        View list = room.getView().findViewById(R.id.scrollView_linearlayout);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 120, 0));
        for (int y = 110; y >= 20; y -= 10) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120 - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View tip = LiveRoomViewerTest.shown(room.getView(), room.getString(R.string.controls_first_recharge_tip));
        assertNotNull(tip);
        assertEquals("tv_tips", tip.getResources().getResourceEntryName(tip.getId()));
        assertTrue(room.isResumed());
    }

    @Test
    public void aReplayOpensTheReplayRoomWithItsControls() throws Exception {
        CMVideoPlayerFragment page = open("15000002", "2000002", "Host Bea", 2, "https://replay.example.invalid/15000002.mp4");
        Fragment room = page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());
        assertTrue(room instanceof ChatFraReplay);
        assertTrue(room.isResumed());
        TextView name = room.getView().findViewById(R.id.anchor_nickname);
        assertEquals("Host Bea", name.getText().toString());
        assertEquals(View.VISIBLE, room.getView().findViewById(R.id.seekbar_video_progress).getVisibility());
        assertEquals(View.VISIBLE, room.getView().findViewById(R.id.video_playback_image_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(room);
    }
}
