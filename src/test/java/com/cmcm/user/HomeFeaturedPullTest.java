package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livesdk.R;
import com.live.royal.host.AppHost;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * A pull on the Featured tab. A class of its own: the list's parse asks the app's DNS cache, whose
 * executor the application's onTerminate (run after each test) shuts down for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeaturedPullTest {

    @Test
    public void aPullOnFeaturedAsksTheServerAnewAndShowsALiveStartedSince() throws Exception {
        Activity home = HomeListsTest.signedInStart("10002");
        List<String> refreshes = new CopyOnWriteArrayList<>(); // asked on the server's thread
        AppServer.Handler featured = AppServer.get().find("/live/featured");
        AppServer.get().route("/live/featured", call -> {
            refreshes.add(call.param("refresh"));
            return featured.handle(call);
        });
        AppServer.get().state().list("lives").put(new JSONObject().put("vid", "20100").put("userid", "10003")
                .put("uname", "Aiko").put("title", "Late ink").put("status", "1").put("videosource", "rtmp://127.0.0.1/live/20100"));
        // A drag down on Featured's own refresh layout (the Follow tab's comes first in the tree).
        SwipeRefreshLayout pull = HomeWorldTabsTest.page(home, VideoListFragment.class).findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // The spinner's view Animation, played as the renderer would (nothing draws here): a child's draw
        // at the start and past the end; at its end the spinner calls onRefresh.
        Method draw = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        draw.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(pull.getWidth(), pull.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < pull.getChildCount(); i++) {
            View child = pull.getChildAt(i);
            if (child.getAnimation() != null) {
                long t0 = SystemClock.uptimeMillis();
                long end = t0 + child.getAnimation().getDuration() + 1;
                draw.invoke(pull, canvas, child, t0);
                draw.invoke(pull, canvas, child, end);
                draw.invoke(pull, canvas, child, end); // the one more frame an ended Animation asks
            }
        }
        AppHost.settle();
        assertEquals(Collections.singletonList("1"), refreshes);
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(pull, "Late ink") != null);
        // The home's controls (bottom bar, tabs, Featured's cards) have a size and a word.
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(home.getWindow().getDecorView());
    }
}
