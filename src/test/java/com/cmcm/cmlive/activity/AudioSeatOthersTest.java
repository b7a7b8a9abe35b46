package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.livesdk.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** Others' seats in an audio room, as the server tells the room over IM (one signed-up account per process, in Britain). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class AudioSeatOthersTest {

    /** Another viewer's app takes a seat: the viewer's room shows him there; the host hangs him up and the seat shows free. */
    @Test
    public void anotherViewersSeatShowsInTheRoomUntilTheHostHangsHimUp() throws Exception {
        CMVideoPlayerActivity player = AudioSeatTest.openAikosAudioRoom("rita@example.com", "Rita");
        ViewGroup grid = (ViewGroup) AppHost.view(player, "vcall_audience_gridview");
        post("/audioBeam/online", "tuid=10002&roomid=20009&position=2");
        assertEquals(AppHost.screen(player), "Tomas", ((TextView) grid.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        post("/audioBeam/outline", "tuid=10003&roomid=20009&position=2&muid=10002");
        assertEquals("", ((TextView) grid.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
    }

    /** Another user's app asks the server. */
    static void post(String path, String form) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        AppHost.settle();
    }
}
