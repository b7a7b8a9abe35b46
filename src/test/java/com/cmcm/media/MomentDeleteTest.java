package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Deleting one's own moment, from the start with a saved account. */
@RunWith(RobolectricTestRunner.class)
public class MomentDeleteTest {

    @Test
    public void oneOfMyMomentsOpensFromMyMomentsAndIsDeleted() throws Exception {
        AppServer.get().state().list("feeds").put(new JSONObject().put("feed_id", "30019").put("uid", "10001").put("type", "SHORT_VIDEO")
                .put("sid", "31009").put("text", "My own tune").put("path", "/video/file/31009.mp4").put("videocapture", "")
                .put("watchnumber", "1").put("add_time", "1700000200").put("width", "720").put("height", "1280").put("videolength", "5"));
        Activity home = signedInStart();
        // The me tab's moments row opens my moments so.
        com.cmcm.cmlive.activity.MyMomentActivity.launch(home);
        Activity moments = AppHost.follow(home);
        Activity player = AppHost.click(moments, "layout_item0");
        AppHost.settle();
        assertEquals("My own tune", ((android.widget.TextView) AppHost.view(player, "short_title_tv")).getText().toString());

        // On one's own moment the report button offers the delete dialog.
        AppHost.click(player, "img_report");
        AppHost.click(player, "delete_btn");
        AppHost.settle();
        assertNull(AppServer.get().state().find("feeds", "feed_id", "30019"));
        assertTrue(AppServer.get().state().find("feeds", "feed_id", "30011") != null);
    }
}
